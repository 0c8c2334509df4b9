// Stand-in for CWAC-Camera's CameraUtils.
package com.commonsware.cwac.camera;

import android.hardware.Camera;

import java.util.List;

public final class CameraUtils {

    private CameraUtils() {
    }

    /** The first of the wanted flash modes the camera supports, or null. */
    public static String findBestFlashModeMatch(Camera.Parameters params, String... modes) {
        List<String> supported = params.getSupportedFlashModes();
        if (supported != null) {
            for (String mode : modes) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }
}
