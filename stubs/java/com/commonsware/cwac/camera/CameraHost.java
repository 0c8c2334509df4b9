// Stand-in for CWAC-Camera's CameraHost (com.commonsware.cwac.camera): what a CameraFragment asks
// of its host.
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraHost {

    /**
     * This enum has only STILL_ONLY, while CWAC-Camera's RecordingHint also offers other hints.
     */
    enum RecordingHint {
        STILL_ONLY
    }

    RecordingHint getRecordingHint();

    boolean useSingleShotMode();

    boolean useFullBleedPreview();

    boolean mirrorFFC();

    boolean useFrontFacingCamera();

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    void saveImage(PictureTransaction xact, Bitmap bitmap);

    void saveImage(PictureTransaction xact, byte[] image);
}
