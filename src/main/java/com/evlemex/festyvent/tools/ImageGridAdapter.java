/*
 * Feeds a grid with one cell per sponsor, looking up each sponsor's SPONSOR_LOGO image and handing
 * its URI to CustomImageWrapper with a listener that fades it in.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

import java.util.ArrayList;

/**
 * Grid of sponsor logos (SPONSOR_LOGO images); a sponsor without one gets an empty cell.
 */
public class ImageGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Sponsors> sponsors;

    public ImageGridAdapter(Context context, ArrayList<Sponsors> sponsors) {
        this.inflater = LayoutInflater.from(context);
        this.sponsors = sponsors;
    }

    @Override
    public int getCount() {
        return sponsors.size();
    }

    @Override
    public Object getItem(int position) {
        return sponsors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the sponsors' own ids, so they follow the data rather than the positions.
        return sponsors.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is inflated on every call and convertView is ignored, so no cell can
        // keep a logo from an earlier sponsor.
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_image_gallery1, parent, false);
        Images logo = sponsors.get(position).getImage("SPONSOR_LOGO");
        if (logo != null) {
            // Each display gets its own listener, but the listener's set of shown URIs is static,
            // so a logo fades in only the first time across the whole app.
            CustomImageWrapper.displayImage(logo.getUri(), image, new AnimateFirstDisplayListener());
        }
        return image;
    }
}
