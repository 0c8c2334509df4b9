// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent): records nothing.
package com.flurry.android;

import android.content.Context;

/**
 * Calls do nothing here; Flurry itself records events.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
