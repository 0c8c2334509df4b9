package app.util;

/**
 * A packet count and a byte count; travels between SpeedTest and MetricsService as the text
 * "count,bytes".
 */
public class DataCount {

    public final int count;
    public final int bytes;

    public DataCount(int count, int bytes) {
        this.count = count;
        this.bytes = bytes;
    }

    public static DataCount parse(String text) {
        String[] parts = text.split(",");
        return new DataCount(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    @Override
    public String toString() {
        return count + "," + bytes;
    }

}
