package app.speedtest;

/**
 * One packet of the server's burst: start is the server's send time and end the arrival time, each
 * in milliseconds from the start of its own side of the burst.
 */
public class Sample {

    public final int start;
    public final int end;

    public Sample(int start, int end) {
        this.start = start;
        this.end = end;
    }

}
