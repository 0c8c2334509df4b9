package app.util;

/**
 * Receive and transmit rates in bytes per second.
 */
public class RateResult {

    public final double rxRate;
    public final double txRate;

    public RateResult(double rx, double tx) {
        this.rxRate = rx;
        this.txRate = tx;
    }

}
