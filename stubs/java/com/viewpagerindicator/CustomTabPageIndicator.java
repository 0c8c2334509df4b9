// Stand-in for CustomTabPageIndicator (not part of the served viewpagerindicator 2.4.1): a scrolling
// row of tabs, one per page of the ViewPager with its title and, for an IconPagerAdapter, its icon;
// a tab click selects its page, the selected tab follows the pager and takes the primary colour
// given to setColours, and every title takes the text colour.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabs;
    private ViewPager pager;
    private int primaryColour = Color.TRANSPARENT;
    private Integer textColour;

    public CustomTabPageIndicator(Context context) {
        this(context, null);
    }

    public CustomTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (pager != null)
            pager.removeOnPageChangeListener(this);
        pager = view;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null)
            return;
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setPadding(padding, padding, padding, padding);
            if (adapter instanceof IconPagerAdapter)
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        onPageSelected(pager.getCurrentItem());
    }

    /** A colour that does not parse is left as it was. */
    public void setColours(String primaryColour, String textColour) {
        try {
            this.primaryColour = Color.parseColor(primaryColour);
        } catch (RuntimeException e) {
        }
        try {
            this.textColour = Color.parseColor(textColour);
        } catch (RuntimeException e) {
        }
        if (pager != null)
            onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? primaryColour : Color.TRANSPARENT);
            if (textColour != null)
                tab.setTextColor(textColour);
        }
        View selected = tabs.getChildAt(position);
        if (selected != null)
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
    }

    /**
     * Scroll progress and scroll state are dropped here, so the highlight moves only when
     * onPageSelected runs. The library's TabPageIndicator passes both on to the listener given to
     * its setOnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
