// Stand-in for AdMob's MobileAds (com.google.android.gms.ads): nothing to set up, no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
