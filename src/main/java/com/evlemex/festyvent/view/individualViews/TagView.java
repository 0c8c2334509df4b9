package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.evlemex.festyvent.R;

/**
 * One tag of the root screen's tag strip; the checked tag is highlighted.
 */
public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.WHITE);
    }

    public void setChecked(boolean checked) {
        setBackgroundColor(getResources().getColor(checked ? R.color.tag_checked : R.color.tag_unchecked));
    }
}
