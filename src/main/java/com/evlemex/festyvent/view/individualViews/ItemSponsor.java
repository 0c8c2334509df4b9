/*
 * Shows one sponsor as an uppercase name with an optional image loaded from its URL; setColor
 * recolors only the name.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

public class ItemSponsor extends LinearLayout {

    private TextView tvTitle;
    private ImageView image;

    public ItemSponsor(Context context) {
        super(context);
        init();
    }

    public ItemSponsor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemSponsor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_sponsor_name_and_image, this);
        tvTitle = (TextView) findViewById(R.id.item_sponsor_title);
        image = (ImageView) findViewById(R.id.item_sponsor_image);
    }

    /**
     * getName must not be null. The image is requested only for a non-empty URL, so otherwise the
     * ImageView keeps whatever it last showed.
     */
    public void setModel(Sponsors sponsor) {
        tvTitle.setText(sponsor.getName().toUpperCase());
        if(sponsor.getImage() != null && sponsor.getImage().length() > 0) {
            CustomImageWrapper.displayImage(sponsor.getImage(), image, true);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, such as a hex
     * value without a leading '#'.
     */
    public void setColor(String spcolor) {
        tvTitle.setTextColor(Color.parseColor(spcolor));
    }

}
