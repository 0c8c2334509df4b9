/*
 * Supplies the three My Events pager pages, Going, Viewed and Attended, each a
 * MyEventsGoingFragment given a ServerUser.EventCategory value under "fragment_number" to filter
 * its data. The constructor builds the fragments and titles once, in matching order, so a position
 * indexes both lists as well as the IMAGES and BACKGROUNDS arrays. For the gold app, text and tab
 * colours come from the theme of the sticky Programme on the EventBus; otherwise fixed drawables
 * and default colours are used.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.TitleProvider;
import com.evlemex.festyvent.tools.Utils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

    /**
     * Tab icons in page order, indexed by the same position as the fragments, so only positions 0
     * to 2 are valid.
     */
    private final int[] IMAGES = new int[] {
            R.drawable.tab_going,
            R.drawable.tab_maybe,
            R.drawable.tab_visited
    };

    private int[] BACKGROUNDS = new int[] {
            R.drawable.fragment_going_tab_selector,
            R.drawable.fragment_maybe_tab_selector,
            R.drawable.fragment_visited_tab_selector
    };

    private List<Fragment> fragments;

    private final List<String> titles = new LinkedList<String>();
    private Context context;
    /**
     * Defaults, used unless the gold app's theme replaces them in the constructor.
     */
    private String textColour = "#fff";
    private String primaryColor = "#000000";
    private String secondaryColor = "#000000";

    public MainViewPagerAdapter(final FragmentManager fm, Context context, boolean showEventTabBar) {
        super(fm);
        this.fragments = new LinkedList<Fragment>();
        this.context = context;

        // The gold app expects a sticky Programme to be posted before this adapter is built; a
        // null theme keeps the default colours.
        if (FestyventApplication.isGoldApp()) {
            Programme programmeObject = EventBus.getDefault().getStickyEvent(Programme.class);
            Theme theme = programmeObject.getTheme();
            if (theme != null){
            textColour = theme.getTextColour();
            primaryColor = theme.getPrimaryColour();
            secondaryColor = theme.getSecondaryColour();
            }
        }

        // Create categories for each page (Used for filtering the data)
        Fragment futureFragment = new MyEventsGoingFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("fragment_number", ServerUser.EventCategory.ATTENDING.getValue());
        futureFragment.setArguments(bundle1);

        // The variable names differ from the pages: pastFragment holds VIEWED and
        // bookmarkedFragment holds ATTENDED.
        Fragment pastFragment = new MyEventsGoingFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("fragment_number", ServerUser.EventCategory.VIEWED.getValue());
        pastFragment.setArguments(bundle3);

        Fragment bookmarkedFragment = new MyEventsGoingFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("fragment_number", ServerUser.EventCategory.ATTENDED.getValue());
        bookmarkedFragment.setArguments(bundle2);

        // Add the fragments and the titles their pages needs
        fragments.add(futureFragment);
        // Each title is appended right after its fragment, so both lists keep the same order.
        titles.add("Going");
        fragments.add(pastFragment);
        titles.add("Viewed");
        fragments.add(bookmarkedFragment);
        titles.add("Attended");
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Get the title of the selected page.
     *
     * @param position the position of the selected page.
     * @return the title.
     */
    @Override
    public String getTitle(int position) {
        return titles.get(position);
    }

    /**
     * Get the image icon of the selected page.
     *
     * @param position the position of the selected page.
     * @return the resource id.
     */
    @Override
    public int getImage(int position) {
        return IMAGES[position];
    }

    @Override
    public Drawable getBgn(int position) {
        // In the gold app every tab gets the same background built from the theme colours;
        // otherwise the selector drawable for the position is loaded.
        return FestyventApplication.isGoldApp()
                ? Utils.convertColorIntoBitmap(secondaryColor, primaryColor)
                : context.getResources().getDrawable(BACKGROUNDS[position]);
    }

    @Override
    public String getType(int position) {
        return "MYEVENTS";
    }

    @Override
    public String getTextColor() {

        return textColour;
    }

    @Override
    public String getOverrideIcon(int position) {
        return "";
    }


    @Override
    public int getCount() {
        // Always three, as only the constructor adds fragments and it adds exactly three.
        return fragments.size();
    }


}
