/*
 * Colored header box holding a text label and an image. init inflates the layout into this view
 * and caches both children. setText and the String overload of setBackgroundColor are the only
 * ways to change them, and callers such as MFSingleItemView use them to show an area name in its
 * color.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;

public class LocationTopBoxView extends LinearLayout {
    private TextView text;
    private ImageView image;

    public LocationTopBoxView(Context context) {
        super(context);
        init();
    }

    public LocationTopBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationTopBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LocationTopBoxView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor, including the four-argument one, inflates the same layout with this view
     * as the parent.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.location_top_box_view, this);

        //get views
        text = (TextView)findViewById(R.id.location_top_box_text);
        image = (ImageView)findViewById(R.id.location_top_box_image);
    }

    public void setText(String value) {
        text.setText(value);
    }

    /**
     * This overloads View.setBackgroundColor(int) with a String. It colors only the text and image
     * children, not this layout's own background. parseColor throws on a string it cannot read.
     */
    public void setBackgroundColor(String value) {
        int color = Color.parseColor(value);
        text.setBackgroundColor(color);
        image.setBackgroundColor(color);
    }
}
