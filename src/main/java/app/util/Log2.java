/*
 * Forwards to android.util.Log. The short names d and e only call the long ones, so changing debug
 * or error changes them too.
 */
package app.util;

import android.util.Log;

/**
 * Logging under two sets of names: debug/error and d/e.
 */
public class Log2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the throwable's text as the message, or "null" when t is null.
     */
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        error(tag, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

}
