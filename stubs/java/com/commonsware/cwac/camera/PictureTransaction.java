// Stand-in for CWAC-Camera's PictureTransaction: what a takePicture call wants back.
package com.commonsware.cwac.camera;

public class PictureTransaction {

    boolean needBitmap;
    boolean needByteArray;

    /**
     * The host and both settings below are ignored here; CWAC-Camera's PictureTransaction keeps
     * them.
     */
    public PictureTransaction(CameraHost host) {
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        this.needBitmap = needBitmap;
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        this.needByteArray = needByteArray;
        return this;
    }

    public PictureTransaction useSingleShotMode(boolean singleShot) {
        return this;
    }

    public PictureTransaction flashMode(String flashMode) {
        return this;
    }
}
