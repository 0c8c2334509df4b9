package com.evlemex.festyvent.tools.bus;

import android.graphics.Bitmap;

/**
 * A picture taken by the camera screen.
 */
public class PhotoTaken {

    public Bitmap photo;

    public PhotoTaken(Bitmap photo) {
        this.photo = photo;
    }
}
