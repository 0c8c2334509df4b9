// Stands in for the renamed SOAP object of the SOAP library the speed test uses.
package tg_l;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An element with a namespace, a name and named properties in order; answers that no class is
 * mapped for are read into it (texts as String, nested elements as i).
 */
public class i implements f {

    public final String namespace;
    public final String name;
    private final List<h> properties = new ArrayList<h>();

    public i(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void a(h property) {
        properties.add(property);
    }

    /** The named property as text, or null when there is none. */
    public String c(String name) {
        for (h p : properties) {
            if (name.equals(p.h)) {
                return p.value == null ? null : p.value.toString();
            }
        }
        return null;
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.get(index).value = value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable table, h info) {
        h p = properties.get(index);
        info.h = p.h;
        info.i = p.i;
        info.l = p.l;
    }

}
