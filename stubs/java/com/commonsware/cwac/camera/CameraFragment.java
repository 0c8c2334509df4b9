// Stand-in for CWAC-Camera's CameraFragment, a device stand-in: the preview is a plain dark view,
// and takePicture hands the host a generated 640x480 image (a Bitmap, and/or its JPEG bytes, as
// the transaction asks).
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends Fragment {

    private CameraHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    public void setCameraHost(CameraHost host) {
        this.host = host;
    }

    public CameraHost getCameraHost() {
        return host;
    }

    public void restartPreview() {
    }

    public void takePicture(PictureTransaction xact) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        if (xact.needByteArray) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            host.saveImage(xact, jpeg.toByteArray());
        }
        if (xact.needBitmap) {
            host.saveImage(xact, picture);
        }
    }
}
