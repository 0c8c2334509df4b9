// Stand-in for Fabric (io.fabric.sdk.android.Fabric): nothing to set up for the kits.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
