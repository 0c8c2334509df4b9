// Stands in for the renamed HTTP header property of the SOAP library the speed test uses.
package tg_k;

/**
 * One HTTP request header.
 */
public class a {

    public final String key;
    public final String value;

    public a(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
