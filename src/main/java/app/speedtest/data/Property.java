/*
 * Name-value string pair; SpeedTest sends an array of four as a burst report's extra data.
 */
package app.speedtest.data;

public class Property {

    public String name;
    public String value;

    public Property(String key, String value) {
        this.name = key;
        this.value = value;
    }

}
