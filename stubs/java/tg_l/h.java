// Stands in for the renamed property info of the SOAP library the speed test uses.
package tg_l;

/**
 * One property: name h, namespace i (null: none), type l and its value.
 */
public class h {

    /** The text type. */
    public static final Class<?> b = String.class;

    public String h;
    public String i;
    public Object l = b;
    public Object value;

    public void a(String name) {
        h = name;
    }

    public void a(Object type) {
        l = type;
    }

    public void b(Object value) {
        this.value = value;
    }

}
