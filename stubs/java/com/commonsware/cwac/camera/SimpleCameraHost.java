// Stand-in for CWAC-Camera's SimpleCameraHost: default answers; a JPEG handed to
// saveImage(xact, byte[]) is written to a new file in the device's DCIM folder.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost implements CameraHost {

    public SimpleCameraHost(Context context) {
    }

    @Override
    public RecordingHint getRecordingHint() {
        return RecordingHint.STILL_ONLY;
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public boolean useFullBleedPreview() {
        return false;
    }

    @Override
    public boolean mirrorFFC() {
        return false;
    }

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        return null;
    }

    @Override
    public void saveImage(PictureTransaction xact, Bitmap bitmap) {
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg"))) {
            out.write(image);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the photo", e);
        }
    }
}
