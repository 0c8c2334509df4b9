/*
 * Start and end values of one received packet, copied one-to-one from a collected Sample.
 */
package app.speedtest.data;

public class ThroughputSample {

    public int start;
    public int end;

    public ThroughputSample(int start, int end) {
        this.start = start;
        this.end = end;
    }

}
