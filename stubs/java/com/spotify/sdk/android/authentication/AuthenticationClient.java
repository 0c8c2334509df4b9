// Stand-in for the Spotify Android SDK's AuthenticationClient (not served): no login screen; the
// sign-in hands back a token made on this machine ("local-" and a random UUID) to the activity's
// onActivityResult, posted on the main looper as a returning login activity would be.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.UUID;

public class AuthenticationClient {

    private static final String EXTRA_TOKEN = "access_token";

    public static void openLoginActivity(final Activity activity, final int requestCode, AuthenticationRequest request) {
        final Intent data = new Intent().putExtra(EXTRA_TOKEN, "local-" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        boolean ok = resultCode == Activity.RESULT_OK && intent != null;
        return new AuthenticationResponse(ok ? intent.getStringExtra(EXTRA_TOKEN) : null);
    }

    /** There is no Spotify app to download on this machine. */
    public static void openDownloadSpotifyActivity(Activity activity) {
    }
}
