package com.evlemex.festyvent.view.individualViews;

import android.content.Context;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.ArtistGridAdapter;

import java.util.ArrayList;

/**
 * The photos of one my-festival entry, three to a row; a tap zooms a photo.
 */
public class MyFestivalGalleryView extends StaticGridView {

    public MyFestivalGalleryView(Context context) {
        super(context);
        setNumColumns(3);
    }

    public void setGallery(ArrayList<Images> images) {
        setAdapter(new ArtistGridAdapter(getContext(), images));
    }
}
