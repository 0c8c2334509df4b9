/*
 * Root pager adapter built on MainViewPagerAdapter. It takes the theme from the sticky Programme
 * on the bus and can select an event on the calendar page.
 */
package com.evlemex.festyvent.tools;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.view.event.MainViewPagerAdapter;
import com.evlemex.festyvent.view.root.CalendarFragment;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RootViewPagerAdapter extends MainViewPagerAdapter {

    private List<String> titles;
    private List<Integer> icons = new LinkedList<Integer>();
    private List<Fragment> fragments;
    private boolean firstStartup = true;
    private FragmentManager fm;
    private Context context;

    /**
     * The first-startup flag is passed to both this class's and the superclass's SetFirstStartup
     * before PopulateMenus, so the menus are built with the flag already set.
     */
    public RootViewPagerAdapter(FragmentManager fm, Context context, boolean firstStartup) throws ExecutionException, InterruptedException {
        super(fm, context, true);
        this.titles =  new LinkedList<String>();
        this.fragments =  new LinkedList<Fragment>();
        this.SetFirstStartup(firstStartup);
        this.firstStartup = firstStartup;
        this.context = context;
        super.SetFirstStartup(firstStartup);
        super.PopulateMenus();
    }

    @Override
    public Theme getTheme() {
        // Returns null until a Programme has been posted as a sticky event.
        Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
        if(programme != null) {
            return programme.getTheme();
        }
        else {
            return null;
        }
    }

    /**
     * Requires the page at position 1 to be a CalendarFragment; any other fragment there makes the
     * cast throw ClassCastException.
     */
    public void setActiveEvent(Events event) {
        ((CalendarFragment) getItem(1)).setActiveItem(event);
    }



}
