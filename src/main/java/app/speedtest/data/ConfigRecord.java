/*
 * Carries one TestConfig as the only indexed property of a tg_l.f record. Index 0 reads and writes
 * result; any other index reads null and is ignored on write.
 */
package app.speedtest.data;

import java.util.Hashtable;

public class ConfigRecord implements tg_l.f {

    public TestConfig result;

    @Override
    public Object getProperty(int i) {
        Object returnVal;
        switch (i) {
            case 0:
                returnVal = result;
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, tg_l.h propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.h = "GetTestConfigResult";
                propertyInfo.l = TestConfig.class;
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                result = (TestConfig) o;
                break;
        }
    }

}
