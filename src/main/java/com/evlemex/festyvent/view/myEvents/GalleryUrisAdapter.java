/*
 * Adapts a list of URI strings to SmallGalleryImage views, one per entry, backed by the list
 * passed in.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlemex.festyvent.view.individualViews.SmallGalleryImage;

import java.util.List;

/**
 * One SmallGalleryImage per image URI.
 */
public class GalleryUrisAdapter extends ArrayAdapter<String> {

    public GalleryUrisAdapter(Context context, int resource, List<String> uris) {
        super(context, resource, uris);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only given its new URI; the cast expects the list to hand
        // back only its own rows.
        SmallGalleryImage image = (SmallGalleryImage) convertView;
        if (image == null) {
            image = new SmallGalleryImage(getContext());
        }
        image.setUris(getItem(position));
        return image;
    }
}
