// Stands in for the renamed serializable interface of the SOAP library the speed test uses.
package tg_l;

import java.util.Hashtable;

/**
 * An object written and read as a SOAP element: indexed properties, named by getPropertyInfo.
 */
public interface f {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, h info);

}
