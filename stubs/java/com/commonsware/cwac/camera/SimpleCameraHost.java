// Stand-in for CWAC-Camera's SimpleCameraHost: default answers; a JPEG handed to
// saveImage(xact, byte[]) is written to a new file in the device's DCIM folder and registered
// in its media store (the gallery).
package com.commonsware.cwac.camera;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost implements CameraHost {

    private final Context context;

    public SimpleCameraHost(Context context) {
        this.context = context;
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
        // Gives null here, while CWAC-Camera's SimpleCameraHost picks the largest picture size the
        // camera supports.
        return null;
    }

    @Override
    public void saveImage(PictureTransaction xact, Bitmap bitmap) {
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File photo = new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(image);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the photo", e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The photo is inserted into the media store directly, where CWAC-Camera has the media
        // scanner scan the saved file.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
