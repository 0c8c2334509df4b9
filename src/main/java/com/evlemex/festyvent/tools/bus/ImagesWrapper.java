package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Images;

import java.util.ArrayList;

/**
 * Hands a list of images to the gallery screen, posted sticky.
 */
public class ImagesWrapper {

    private ArrayList<Images> images;

    public ImagesWrapper(ArrayList<Images> images) {
        this.images = images;
    }

    public ArrayList<Images> getImages() {
        return images;
    }
}
