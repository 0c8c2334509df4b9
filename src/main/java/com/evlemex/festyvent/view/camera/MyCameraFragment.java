/*
 * Camera preview fragment built on the CWAC camera library, with front or back camera set by its
 * arguments. Its inner host asks for still-only, single-shot, full-bleed capture with a mirrored
 * front camera. It also records a flash mode while the preview is set up, and posts each taken
 * bitmap on the EventBus as PhotoTaken for the activity to show.
 */
package com.evlemex.festyvent.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import com.evlemex.festyvent.tools.bus.PhotoTaken;
import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import de.greenrobot.event.EventBus;

public class MyCameraFragment extends CameraFragment{

    private static final String KEY_USE_FRONT="com.evlemex.festyvent.view.camera.USE_FRONT";
    private boolean isFront;
    /**
     * Set by the host in adjustPreviewParameters; until then getFlashModeParam answers off.
     */
    String flashMode=null;

    static MyCameraFragment newInstance(boolean userFront){
        MyCameraFragment f=new MyCameraFragment();
        Bundle args=new Bundle();

        args.putBoolean(KEY_USE_FRONT,userFront);
        f.setArguments(args);
        return(f);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);




        MyCameraHost host = new MyCameraHost(getActivity());


        // A missing argument bundle or a missing key also means the front camera.
        isFront=true;


        if (getArguments()!=null) {
            isFront=getArguments().getBoolean(KEY_USE_FRONT, true);

        }
        setCameraHost(host);
    }

    public boolean isFront(){
        return this.isFront;
    }

    public String getFlashModeParam(){
        return flashMode!=null ? flashMode:"off";
    }

    private class MyCameraHost extends SimpleCameraHost {
        public MyCameraHost(Context _ctxt) {
            super(_ctxt);
        }

        @Override
        public CameraHost.RecordingHint getRecordingHint(){
            return CameraHost.RecordingHint.STILL_ONLY;
        }

        @Override
        public boolean useSingleShotMode(){ return true; }

        @Override
        public boolean useFullBleedPreview() {
            return true;
        }

        @Override
        public boolean mirrorFFC() { // Selfie Mode!
            return true;

        }




        @Override
        public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters){
            // Picks a flash mode from the camera's supported ones, preferring the two named
            // values; the result is read later by the capture button.
            flashMode=CameraUtils.findBestFlashModeMatch(parameters,"red-eye","auto");
            Log.d("CameraSize","Flash mode found to be: "+flashMode);
            return super.adjustPreviewParameters(parameters);
        }

        @Override
        public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {

            // Example: supported widths 640, 800 and 1280 give the 800-wide size; if every width
            // is 1024 or more, null is returned.
            Camera.Size result=null;

            // Widest supported picture size narrower than 1024 pixels
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                if (size.width < 1024 && (result == null || size.width > result.width)) {
                    result = size;
                }

            }

            return(result);
        }

        @Override
        public boolean useFrontFacingCamera(){
            // Follows the arguments given to newInstance, so one fragment instance always serves
            // the same side.
            return isFront;
        }


        @Override
        public void saveImage(PictureTransaction xact, Bitmap bitmap) {
            Log.d("CameraFragment", "Received save image!");
            EventBus.getDefault().post(new PhotoTaken(bitmap));
        }

    }
}
