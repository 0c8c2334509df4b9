/*
 * Adapts a list of Images models to list cells, reusing a recycled SmallGalleryImage where one is
 * given and binding the item at the position to it with setModel.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.view.individualViews.SmallGalleryImage;

import java.util.List;

/**
 * View helper class for gallery images
 */
public class GalleryPreviewAdapter extends ArrayAdapter<Images> {
    public GalleryPreviewAdapter(Context context, int resource, List<Images> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnedView = convertView;
        Images item = getItem(position);

        // A non-null convertView is cast to SmallGalleryImage, the only cell type this adapter
        // creates.
        if (returnedView == null)
            returnedView = new SmallGalleryImage(getContext());

        // Bind the image model to the cell view
        ((SmallGalleryImage) returnedView).setModel(item);

        return returnedView;
    }
}
