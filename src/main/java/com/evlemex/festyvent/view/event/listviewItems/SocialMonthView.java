/*
 * Shows a bold month heading row in the social timeline. The constructors inflate the month layout
 * and cache its label, and setItem copies the item's text into that label.
 */
package com.evlemex.festyvent.view.event.listviewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.tools.Text;

public class SocialMonthView extends RelativeLayout {

    Text mMonth;

    public SocialMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        LayoutInflater.from(context).inflate(R.layout.adapter_timeline_list_item_month, this, true);
        setupChildren();
    }

    public SocialMonthView(Context c) {
        this(c, null);
    }

    public SocialMonthView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The wrapper layout's root must be a SocialMonthView or the cast throws; it is not attached
     * to the parent here.
     */
    public static SocialMonthView inflate(ViewGroup parent) {
        SocialMonthView itemView = (SocialMonthView)LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_timeline_list_item_month_wrapper, parent, false);
        return itemView;
    }

    private void setupChildren() {

        mMonth = (Text)findViewById(R.id.timeline_list_item_month);
        mMonth.makeBold();
    }

    /**
     * The heading is the item's text field, so a month row carries its label there.
     */
    public void setItem(SocialItem item) {

        mMonth.setText(item.getText());
    }
}
