// Stand-in for Messenger's MessengerUtils: sharing to Messenger does nothing (there is no Messenger
// here to hand the content to).
package com.facebook.messenger;

import android.app.Activity;

public final class MessengerUtils {

    private MessengerUtils() {
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
