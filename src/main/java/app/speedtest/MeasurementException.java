package app.speedtest;

/**
 * A test step that failed in a way that marks the place as a dead zone.
 */
public class MeasurementException extends Exception {

    public MeasurementException(String message) {
        super(message);
    }

}
