package com.evlemex.festyvent.tools.bus;

/**
 * Tells which page of the root pager became visible.
 */
public class RootPagerAdapterChangeEvent {

    public enum FragmentIdentifiers {
        TIMELINE, CALENDAR
    }

    public FragmentIdentifiers fragment;

    public RootPagerAdapterChangeEvent(FragmentIdentifiers fragment) {
        this.fragment = fragment;
    }
}
