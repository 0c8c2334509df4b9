// Stands in for the renamed SOAP fault of the SOAP library the speed test uses.
package tg_k;

/**
 * A SOAP fault answered by the service: a is the fault code, b the fault string.
 */
public class c extends Exception {

    public String a;
    public String b;

    public c(String code, String string) {
        super(string);
        a = code;
        b = string;
    }

}
