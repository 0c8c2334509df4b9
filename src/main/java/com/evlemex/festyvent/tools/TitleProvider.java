package com.evlemex.festyvent.tools;

import android.graphics.drawable.Drawable;

/**
 * What TabPageIndicator needs from a pager adapter to draw one tab per page.
 */
public interface TitleProvider {
    String getType(int position);

    String getTitle(int position);

    int getImage(int position);

    Drawable getBgn(int position);

    String getTextColor();

    String getOverrideIcon(int position);
}
