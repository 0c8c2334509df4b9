/*
 * Builds the pages of the event screen's view pager from string-array resources and serves each
 * page's fragment, title, icon, type and colours. The constructor picks an ordered list of menu
 * entries; for non-gold builds PopulateMenus walks it and, for each entry, appends matching pages
 * to six parallel lists (fragments, titles, icons, pageMenus and the two visibility lists) that
 * must stay the same length. Livecast and Spotify pages start a background check whose "empty"
 * callback later removes that page from every list, so indexes can shift after construction.
 * Getters resolve a pager position by stepping past hidden positions, then read the parallel
 * lists, with theme data from EventBus sticky events overriding labels, icons and colours.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.Patterns;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.evlemex.festyvent.model.event.MenuOverrides;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.TitleProvider;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.async_tasks.GetSpotifyData;
import com.evlemex.festyvent.tools.async_tasks.GetYoutubeData;
import com.evlemex.festyvent.view.event.listviewItems.PlayListDetailsFragment;
import com.evlemex.festyvent.view.root.CalendarFragment;
import com.evlemex.festyvent.view.root.RootFragment;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Pager adapter that also answers TitleProvider queries, so the tab or menu UI reads each page's
 * label, icon and colours from the same lists that back the pages.
 */
public class MainViewPagerAdapter extends FragmentStatePagerAdapter implements TitleProvider {

    /**
     * Drawable resource id per page, kept parallel to fragments; a value of 0 can come from a
     * failed drawable-name lookup.
     */
    private List<Integer> icons = new LinkedList<>();
    /**
     * Fallback label per page, used when the theme has no override label for that page's menu
     * entry.
     */
    private List<String> titles = new LinkedList<>();
    /**
     * Page fragments in display order; its size defines the valid indexes of every other per-page
     * list.
     */
    private List<Fragment> fragments = new LinkedList<>();
    private Context context;
    private Fragment playListDetailFragment = null;
    private boolean isSetPlayList = false;
    /**
     * Ordered menu entries from the tab config resource; each entry may produce zero, one or
     * several pages.
     */
    private String[] menuOverridesOrder;
    /** The menu entry of each page, parallel to fragments: an entry may add several pages or none. */
    private List<String> pageMenus = new LinkedList<>();
    private FragmentManager fm;
    /**
     * Read only when PopulateMenus builds the E_EVENTS root page; PopulateMenus runs inside the
     * constructor, so a later SetFirstStartup call does not reach pages already built.
     */
    private boolean firstStartup;
    /**
     * Last text colour resolved by getTextColor; reset on each call.
     */
    private String textColour;
    /**
     * Number of pages removed so far by the empty-data callbacks, subtracted from the index each
     * check task was given so later removals still hit the right page.
     */
    private int offset;
    /**
     * Per-page flag for the bottom bar, parallel to fragments; only the three-argument constructor
     * creates it, so the one-argument constructor leaves it null.
     */
    private List<Boolean> bottomIsItemVisible;
    /**
     * Per-page flag for the drawer menu, parallel to fragments and created in the same place as
     * bottomIsItemVisible.
     */
    private List<Boolean> drawerIsItemVisible;
    /**
     * Page indexes the position-based getters step past; getCount subtracts its size from the page
     * count.
     */
    private List<Boolean> hiddenItems;

    /**
     * Creates an adapter with no context or visibility lists; getters that touch those fields need
     * setMenuOverride and a context-bearing setup first.
     */
    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Gold builds read the series tab config but leave the page lists empty here, with
     * setMenuOverride as the shown way to fill them; other builds read tabconfig and populate at
     * once. Exceptions are declared for the caller to handle.
     */
    public MainViewPagerAdapter(FragmentManager fm, Context context, boolean isGold) throws ExecutionException, InterruptedException {
        super(fm);

        this.context = context;
        hiddenItems = new LinkedList<>();
        drawerIsItemVisible = new LinkedList<>();
        bottomIsItemVisible = new LinkedList<>();

        if (isGold) {
            menuOverridesOrder = context.getResources().getStringArray(R.array.series_tabconfig);
        } else {
            menuOverridesOrder = context.getResources().getStringArray(R.array.tabconfig);

            PopulateMenus();
        }
    }

    /**
     * Reads five resource arrays of row definitions, then for each menu entry in order appends one
     * page per matching row type plus one for a built-in name. Config rows are laid out as [0]
     * name, [1] icon name or URL, [2] URL, [3] drawer flag, [4] bottom flag, and for Spotify rows
     * [5] type.
     */
    protected void PopulateMenus() throws ExecutionException, InterruptedException {
        TypedArray ta = this.context.getResources().obtainTypedArray(R.array.MultipleTabs);
        TypedArray spotifyTabsArray = this.context.getResources().obtainTypedArray(R.array.spotifyTabs);
        TypedArray livecastTabsArray = this.context.getResources().obtainTypedArray(R.array.livecastTabs);
        // Removal bookkeeping starts fresh for each build.
        offset = 0;

        // Each typed array holds references to string arrays; every reference is expanded to its
        // String[] row, and a slot whose resource id is 0 is left null.
        int spotifyTabsLength = spotifyTabsArray.length();
        String[][] spotifyTabs = new String[spotifyTabsLength][];
        for (int i = 0; i < spotifyTabsLength; i++) {
            int id = spotifyTabsArray.getResourceId(i, 0);
            if (id > 0) {
                spotifyTabs[i] = context.getResources().getStringArray(id);
            }
        }
        int livecastTabsLength = livecastTabsArray.length();
        String[][] livecastTabs = new String[livecastTabsLength][];
        for (int i = 0; i < livecastTabsLength; i++) {
            int id = livecastTabsArray.getResourceId(i, 0);
            if (id > 0) {
                livecastTabs[i] = context.getResources().getStringArray(id);
            }
        }

        int n = ta.length();
        String[][] multipleTabs = new String[n][];
        for (int i = 0; i < n; i++) {
            int id = ta.getResourceId(i, 0);
            if (id > 0) {
                multipleTabs[i] = context.getResources().getStringArray(id);
            }
        }

        TypedArray webPageTabs = this.context.getResources().obtainTypedArray(R.array.Series_WebPageTabs);
        int webPageTabsLength = webPageTabs.length();
        String[][] seriesWebViews = new String[webPageTabsLength][];
        for (int i = 0; i < webPageTabsLength; i++) {
            int id = webPageTabs.getResourceId(i, 0);
            if (id > 0) {
                seriesWebViews[i] = context.getResources().getStringArray(id);
            }
        }

        TypedArray taWeb = this.context.getResources().obtainTypedArray(R.array.WebPageTabs);
        int nw = taWeb.length();
        String[][] webViews = new String[nw][];
        for (int i = 0; i < nw; i++) {
            int id = taWeb.getResourceId(i, 0);
            if (id > 0) {
                webViews[i] = context.getResources().getStringArray(id);
            }
        }

        int menuPosition = -1;
        // menuPosition counts entries but the page index comes from fragments.size(), because an
        // entry can add several pages or none.
        for (String menu : this.menuOverridesOrder) {

            menuPosition += 1;

            String[] vipTab = null;
            // Matching compares row[0] to the menu entry exactly; if several rows match, the last
            // one wins.
            for (String[] tab : multipleTabs) {
                if (tab[0].equals(menu)) {
                    vipTab = tab;
                }
            }

            String[] webView = null;
            for (String[] tab : webViews) {
                if (tab[0].equals(menu)) {
                    webView = tab;
                }
            }

            String[] seriesWebView = null;
            for (String[] tab : seriesWebViews) {
                if (tab[0].equals(menu)) {
                    seriesWebView = tab;
                }
            }

            String[] spotifyTab = null;
            for (String[] tab : spotifyTabs) {
                if (tab[0].equals(menu)) {
                    spotifyTab = tab;
                }
            }

            String[] livecastTab = null;
            for (String[] tab : livecastTabs) {
                if (tab[0].equals(menu)) {
                    livecastTab = tab;
                }
            }

            // Livecast pages are added right away and may be taken out later when the background
            // check reports no data.
            if (livecastTab != null) {
                GetYoutubeData dataChecker = new GetYoutubeData(new GetYoutubeData.OnYoutubeTaskComplete() {
                    @Override
                    public void YoutubeTaskComplete(ArrayList<YouTubeModel> youtubeData) {
                    }

                    @Override
                    public void YoutubeTaskError(String Error) {
                        if (Error.equals("empty")) {
                        }
                    }

                    @Override
                    public void YoutubeTaskEmpty(Integer position) {
                        if (fragments.size() > position - offset) {
                            fragments.remove(position - offset);
                            titles.remove(position - offset);
                            pageMenus.remove(position - offset);
                            icons.remove(position - offset);
                            bottomIsItemVisible.remove(position - offset);
                            drawerIsItemVisible.remove(position - offset);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new YouTubeModel());
                            offset++;
                        }
                    }
                });
                // The position is the index this page is about to take, since fragments.size() is
                // read before the add below.
                dataChecker.setPosition(fragments.size());
                // Row [2] is the feed URL given both to the check task and to the fragment as
                // "url".
                dataChecker.execute(livecastTab[2]);

                LiveCastsFragment liveCastsFragment = new LiveCastsFragment();
                Bundle liveCastFragmentBundle = new Bundle();
                liveCastFragmentBundle.putString("url", livecastTab[2]);
                liveCastsFragment.setArguments(liveCastFragmentBundle);
                fragments.add(liveCastsFragment);

                // Only the exact string "false" hides the page; any other value, including an
                // empty one, shows it.
                if (livecastTab[4].equals("false")) {
                    bottomIsItemVisible.add(false);
                } else {
                    bottomIsItemVisible.add(true);
                }
                if (livecastTab[3].equals("false")) {
                    drawerIsItemVisible.add(false);
                } else {
                    drawerIsItemVisible.add(true);
                }

                titles.add(livecastTab[0]);
                // An empty icon field or one holding a web URL falls back to a bundled drawable;
                // URL icons are served separately by getOverrideIcon. Otherwise the field is
                // looked up as a drawable name in this package.
                if (livecastTab[1] == null || livecastTab[1].equals("") || Patterns.WEB_URL.matcher(livecastTab[1]).matches()) {
                    icons.add(R.drawable.tab_serie_timeline_white);
                } else {
                    icons.add(this.context.getResources().getIdentifier(livecastTab[1], "drawable", this.context.getPackageName()));
                }
            }

            if (spotifyTab != null) {
                GetSpotifyData dataChecker = new GetSpotifyData(new OnTaskCompleted() {
                    @Override
                    public void onTaskEmpty(Integer position) {
                        if (fragments.size() > position - offset) {
                            fragments.remove(position - offset);
                            titles.remove(position - offset);
                            pageMenus.remove(position - offset);
                            icons.remove(position - offset);
                            bottomIsItemVisible.remove(position - offset);
                            drawerIsItemVisible.remove(position - offset);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new YouTubeModel());
                            offset++;
                        }
                    }

                    @Override
                    public void onTaskCompleted(ArrayList<SinglePlayList> responseObjects) {

                    }

                    @Override
                    public void onTaskError(String error) {

                    }
                });
                Bundle tmpWebViewBundle = new Bundle();
                // Row [5] picks the fragment class and is also passed to the check task and the
                // fragment.
                String type = spotifyTab[5];
                // The task is put in check-only mode before it starts, with the page index set so
                // the empty callback can find the page.
                dataChecker.setCheckOnly(true);
                dataChecker.setPosition(fragments.size());
                dataChecker.execute(spotifyTab[0], spotifyTab[2], type);
                tmpWebViewBundle.putString("url_link", spotifyTab[2]);
                tmpWebViewBundle.putString("url_name", spotifyTab[0]);
                tmpWebViewBundle.putString("type", type);

                // Theme colours are copied into the arguments at build time, so a theme that
                // changes later is not reflected in this fragment.
                Theme theme = getTheme();
                if (theme != null) {
                    tmpWebViewBundle.putString("primaryColor", theme.getPrimaryColour());
                    tmpWebViewBundle.putString("textColor", theme.getTextColour());
                }

                // SINGLE and WEATHER rows use the detail fragment with the application context;
                // WEATHER also gets the weather API key string. Any other type, including an
                // unknown one, gets the playlist list fragment.
                if (type.equals("SINGLE")) {
                    PlayListDetailsFragment tmpWebView = new PlayListDetailsFragment();
                    tmpWebView.setContext(context.getApplicationContext());
                    tmpWebView.setArguments(tmpWebViewBundle);
                    fragments.add(tmpWebView);
                } else if (type.equals("WEATHER")) {
                    PlayListDetailsFragment tmpWebView = new PlayListDetailsFragment();
                    tmpWebView.setContext(context.getApplicationContext());
                    tmpWebViewBundle.putString("apixu_api_key", context.getResources().getString(R.string.apixu_api_key));
                    tmpWebView.setArguments(tmpWebViewBundle);
                    fragments.add(tmpWebView);
                } else {
                    PlayListFragment tmpWebView = new PlayListFragment();
                    tmpWebView.setArguments(tmpWebViewBundle);
                    fragments.add(tmpWebView);
                }
                if (spotifyTab[4].equals("false")) {
                    bottomIsItemVisible.add(false);
                } else {
                    bottomIsItemVisible.add(true);
                }
                if (spotifyTab[3].equals("false")) {
                    drawerIsItemVisible.add(false);
                } else {
                    drawerIsItemVisible.add(true);
                }
                titles.add(spotifyTab[0]);
                if (spotifyTab[1] == null || spotifyTab[1].equals("") || Patterns.WEB_URL.matcher(spotifyTab[1]).matches()) {
                    icons.add(R.drawable.tab_event_lineup);
                } else {
                    icons.add(this.context.getResources().getIdentifier(spotifyTab[1], "drawable", this.context.getPackageName()));
                }
            }

            // If it's a web-view:
            if (seriesWebView != null) {
                EventWebViewFragment tmpWebView;
                Bundle tmpWebViewBundle = new Bundle();
                tmpWebViewBundle.putString("url_link", seriesWebView[2]);
                tmpWebViewBundle.putString("url_name", seriesWebView[0]);

                Theme theme = getTheme();
                if (theme != null) {
                    tmpWebViewBundle.putString("primaryColor", theme.getPrimaryColour());
                    tmpWebViewBundle.putString("textColor", theme.getTextColour());
                }

                tmpWebView = new EventWebViewFragment();
                tmpWebView.setArguments(tmpWebViewBundle);
                fragments.add(tmpWebView);
                if (seriesWebView[4].equals("false")) {
                    bottomIsItemVisible.add(false);
                } else {
                    bottomIsItemVisible.add(true);
                }
                if (seriesWebView[3].equals("false")) {
                    drawerIsItemVisible.add(false);
                } else {
                    drawerIsItemVisible.add(true);
                }
                titles.add(seriesWebView[0]);
                if (seriesWebView[1] == null || seriesWebView[1].equals("") || Patterns.WEB_URL.matcher(seriesWebView[1]).matches()) {
                    icons.add(R.drawable.tab_event_lineup);
                } else {
                    icons.add(this.context.getResources().getIdentifier(seriesWebView[1], "drawable", this.context.getPackageName()));
                }
            }
            if (webView != null) {
                EventWebViewFragment webViewFragment;
                Bundle bundle = new Bundle();
                bundle.putString("url_link", webView[2]);
                bundle.putString("url_name", webView[0]);
                Theme theme = getTheme();
                if (theme != null) {
                    bundle.putString("primaryColor", theme.getPrimaryColour());
                    bundle.putString("textColor", theme.getTextColour());
                }

                webViewFragment = new EventWebViewFragment();
                webViewFragment.setArguments(bundle);
                fragments.add(webViewFragment);
                if (webView[4].equals("false")) {
                    bottomIsItemVisible.add(false);
                } else {
                    bottomIsItemVisible.add(true);
                }
                if (webView[3].equals("false")) {
                    drawerIsItemVisible.add(false);
                } else {
                    drawerIsItemVisible.add(true);
                }
                // The menu entry is the title here, which equals webView[0] because that is how
                // the row was matched.
                titles.add(menu);
                if (webView[1] == null || webView[1].equals("") || Patterns.WEB_URL.matcher(webView[1]).matches()) {
                    icons.add(R.drawable.tab_event_lineup);
                } else {
                    icons.add(this.context.getResources().getIdentifier(webView[1], "drawable", this.context.getPackageName()));
                }
            }
            // If it's a VIP etc page:
            if (vipTab != null) {
                Bundle bundle = new Bundle();
                // The VIP page gets only the menu entry as "tabName", not the row's URL.
                bundle.putString("tabName", menu);
                EventVipFragment vipFragment = new EventVipFragment();
                vipFragment.setArguments(bundle);
                fragments.add(vipFragment);
                if (vipTab[4].equals("false")) {
                    bottomIsItemVisible.add(false);
                } else {
                    bottomIsItemVisible.add(true);
                }
                if (vipTab[3].equals("false")) {
                    drawerIsItemVisible.add(false);
                } else {
                    drawerIsItemVisible.add(true);
                }
                titles.add(menu);
                if (vipTab[1] == null || vipTab[1].equals("") || Patterns.WEB_URL.matcher(vipTab[1]).matches()) {
                    icons.add(R.drawable.tab_event_lineup);
                } else {
                    icons.add(this.context.getResources().getIdentifier(vipTab[1], "drawable", this.context.getPackageName()));
                }
            }

            // Built-in entries each add exactly one page with a fixed title and icon, shown in the
            // bottom bar and hidden from the drawer; these names are checked in addition to any
            // config rows that matched.
            if (menu.equals("TIMELINE")) {
                fragments.add(new EventTimelineFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Timeline");
                icons.add(R.drawable.tab_event_timeline_old);
            }
            if (menu.equals("TIMES")) {
                fragments.add(new EventLocationsFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Lineup");
                icons.add(R.drawable.tab_event_lineup);
            }
            if (menu.equals("PERFORMERS")) {
                fragments.add(new EventPerformersFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Performers");
                icons.add(R.drawable.tab_event_performers);
            }
            if (menu.equals("MAP")) {
                fragments.add(new EventMapFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Map");
                icons.add(R.drawable.tab_event_map);
            }
            if (menu.equals("MY_FESTYVENT")) {
                fragments.add(new EventMyFestivalFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("MyFestyvent");
                icons.add(R.drawable.tab_event_myfestyvent);
            }
            // EMPIRE_PARTNERS, PARTNERS and MERCH all use the same fragment class and differ only
            // in title and icon.
            if (menu.equals("EMPIRE_PARTNERS")) {
                fragments.add(new EventMerchFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Partners");
                icons.add(R.drawable.tab_event_merch_empire);
            }
            if (menu.equals("PARTNERS")) {
                fragments.add(new EventMerchFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Partners");
                icons.add(R.drawable.tab_event_partners);
            }
            if (menu.equals("MERCH")) {
                fragments.add(new EventMerchFragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Merch");
                icons.add(R.drawable.tab_event_merch);
            }
            // CAMERA and MIXER add a bare Fragment, so the page itself has no content of its own
            // here.
            if (menu.equals("CAMERA")) {
                fragments.add(new Fragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Camera");
                icons.add(R.drawable.camera_nav_icon);
            }

            /* Section for series config */
            if (menu.equals("MIXER")) {
                fragments.add(new Fragment());
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Mixer");
                icons.add(R.drawable.icon_mixer);
            }


            if (menu.equals("E_TIMELINE")) {
                EventTimelineFragment eventTimelineFragment = new EventTimelineFragment();
                Bundle eventTimelineFragmentBundle = new Bundle();
                // The "programmeFragment" flag is what sets this timeline apart from the plain
                // TIMELINE entry.
                eventTimelineFragmentBundle.putBoolean("programmeFragment", true);
                eventTimelineFragment.setArguments(eventTimelineFragmentBundle);
                fragments.add(eventTimelineFragment);
                bottomIsItemVisible.add(true);
                drawerIsItemVisible.add(false);
                titles.add("Timeline");
                icons.add(R.drawable.tab_serie_timeline_white);
            }

            if (menu.equals("E_EVENTS")) {
                StaticDataBuildInfo sdbi = StaticDataBuildInfo.getInstance(this.context);
                // The build-info switch picks between a calendar page and a root event list;
                // either way exactly one page is added.
                if(sdbi.isCalendarViewEnabled()) {
                    // Get the calendar fragment
                    CalendarFragment calendarFragment = new CalendarFragment();

                    // Send bundle options if necessary
                    Bundle myBundle2 = new Bundle();
                    calendarFragment.setArguments(myBundle2);

                    // Add to current fragments
                    fragments.add(calendarFragment);
                    bottomIsItemVisible.add(true);
                    drawerIsItemVisible.add(false);
                    titles.add("Calendar");
                }
                else {
                        // Get the new Root Fragment
                        Fragment rootFragment = new RootFragment();

                        // Pass the first-startup flag as the "openongoingevent" option
                        Bundle myBundle = new Bundle();
                        myBundle.putBoolean("openongoingevent", firstStartup);
                        rootFragment.setArguments(myBundle);

                        // Add to current fragments
                        fragments.add(rootFragment);
                        bottomIsItemVisible.add(true);
                        drawerIsItemVisible.add(false);
                        titles.add("Events");
                }

                // The icon is added after both branches so that icons gets one entry in either
                // case and stays parallel to fragments.
                icons.add(R.drawable.tab_serie_calendar_white);
            }
            /* End of series config section */
            while (pageMenus.size() < fragments.size()) {
                pageMenus.add(menu);
            }
        }
        // Typed arrays are released only after the loop, since the row arrays were read from them
        // up front.
        ta.recycle();
        taWeb.recycle();
        webPageTabs.recycle();
        spotifyTabsArray.recycle();
        livecastTabsArray.recycle();
    }

    /**
     * Replaces the page lists with the caller's own list objects, not copies, so later changes by
     * the caller show in the pager. Each page takes the menu entry at its index. The visibility
     * lists are left as they are.
     */
    public void setMenuOverride(String[] menuOverridesOrder, List<Fragment> fragments, List<String> titles, List<Integer> icons) {
        this.menuOverridesOrder = menuOverridesOrder;
        this.pageMenus = new LinkedList<>(Arrays.asList(menuOverridesOrder));
        this.fragments = fragments;
        this.titles = titles;
        this.icons = icons;
    }

    /**
     * Only affects pages built after this call; see the firstStartup field.
     */
    public void SetFirstStartup(boolean firstStartup)
    {
        this.firstStartup = firstStartup;
    }

    // Skip hidden items

    @Override
    public Fragment getItem(int position) {
        // Steps forward past each hidden index. Example: with hidden {1, 2}, position 1 becomes 3.
        // The same stepping is repeated in every position-based getter so they all resolve to the
        // same page.
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }
        return fragments.get(position);
    }

    /**
     * Resolves the active theme from EventBus sticky events, with the event's theme first and the
     * programme's theme as a fallback in gold builds.
     */
    public Theme getTheme() {
        Theme theme;
        // If we are trying to change the Theme, use that to see if we have any Menu Overrides
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        if (event != null && event.getTheme() != null) {
            theme = event.getTheme();

            // In the Gold configuration, the addition of themes can be done on both at the series level and the program level
            // However, for simplicity sake, any menuoverrides on the program-level are only overwritten by identical menuoverride on series level
            // Any other menuoverrides are added
            if (FestyventApplication.isGoldApp()) {
                if (theme == null) {
                    // Use programme theme, if we do not have one on the series level
                    Programme program = EventBus.getDefault().getStickyEvent(Programme.class);
                    theme = program.getTheme();
                } else {
                    Theme programmeTheme = EventBus.getDefault().getStickyEvent(Programme.class).getTheme();
                    if (programmeTheme != null) {
                        // Programme overrides are added only for menus the event theme has no
                        // label for, so event-level entries win; the additions go into the theme
                        // object returned by the event.
                        for (MenuOverrides menuOverridesP : programmeTheme.getMenuOverrides()) {
                            if (theme.getMenuOverrideLabel(menuOverridesP.getMenu()) == null) {
                                theme.addMenuOverride(menuOverridesP);
                            }
                        }
                    }
                }
            }
        } else {
            // Without an event theme, gold builds read the sticky Programme directly; other builds
            // have no theme.
            if (FestyventApplication.isGoldApp()) {
                Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
                theme = programme.getTheme();
            } else {
                theme = null;
            }
        }
        return theme;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the PagerAdapter default, which reports each existing page as unchanged.
        return super.getItemPosition(object);
    }

    @Override
    public String getType(int position) {
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }
        // The type is the menu entry that produced the page, so several pages can share one type.
        return pageMenus.get(position);
    }

    @Override
    public String getTitle(int position) {
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }

        // For both Silver and Gold, check if we have a theme and load the custom labels if we have some
        if (FestyventApplication.isSilverApp() || FestyventApplication.isGoldApp()) {
            Theme theme = getTheme();
            if (theme != null) {
                String menuOverrideLabel = theme.getMenuOverrideLabel(pageMenus.get(position));

                if (menuOverrideLabel != null) {
                    // Labels over 10 characters are cut to 8 plus "..". Example: "Festival Info"
                    // (13 characters) becomes "Festival..". A 10-character label is returned
                    // whole.
                    if (menuOverrideLabel.length() > 10) {
                        menuOverrideLabel = menuOverrideLabel.substring(0, 8) + "..";
                    }
                    return menuOverrideLabel;
                }
            }
        }

        return titles.get(position);
    }

    @Override
    public int getImage(int position) {
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }
        // The result may be 0 when the drawable-name lookup in PopulateMenus found nothing.
        return icons.get(position);
    }

    @Override
    public Drawable getBgn(int position) {
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }

        // Needs both theme colours to build the gradient; with either missing, both ends fall back
        // to black.
        Theme theme = getTheme();
        if (theme != null && theme.getPrimaryColour() != null && theme.getSecondaryColour() != null) {
            return Utils.convertColorIntoBitmap(theme.getSecondaryColour() , theme.getPrimaryColour());
        }
        return Utils.convertColorIntoBitmap("#000000" , "#000000");
    }

    @Override
    public String getTextColor() {
        Theme theme = getTheme();
        textColour = "";
        if (theme != null && theme.getTextColour() != null) {
            textColour = theme.getTextColour();
        }
        // Falls back to "#fff" when there is no theme, no text colour, or an empty one.
        return (!textColour.equals("")) ? textColour : "#fff";
    }

    @Override
    public String getOverrideIcon(int position) {
        while (position <= fragments.size() && hiddenItems.contains(position)) {
            position++;
        }
        if (FestyventApplication.isSilverApp() || FestyventApplication.isGoldApp()) {
            Theme theme = getTheme();

            // Only a web-URL override counts; a non-URL override icon falls through to the config
            // rows.
            if (theme != null && theme.getMenuOverrideIcon(pageMenus.get(position)) != null &&
                    Patterns.WEB_URL.matcher(theme.getMenuOverrideIcon(pageMenus.get(position))).matches()) {
                return theme.getMenuOverrideIcon(pageMenus.get(position));
            }
        }

        TypedArray taWeb = this.context.getResources().obtainTypedArray(R.array.WebPageTabs);
        int nw = taWeb.length();
        String[][] webTabs = new String[nw][];
        for (int i = 0; i < nw; i++) {
            int id = taWeb.getResourceId(i, 0);
            if (id > 0) {
                webTabs[i] = this.context.getResources().getStringArray(id);
            }
        }
        taWeb.recycle();

        String[] webTab = null;
        for (String[] tab : webTabs) {
            if (tab[0].equals(pageMenus.get(position))) {
                webTab = tab;
            }
        }
        // A matching row whose icon is a drawable name, not a URL, moves the search on to the next
        // row type.
        if (webTab != null && !webTab[1].equals("") && Patterns.WEB_URL.matcher(webTab[1]).matches()) {
            return webTab[1];
        } else {
            TypedArray ta = this.context.getResources().obtainTypedArray(R.array.MultipleTabs);
            int n = ta.length();
            String[][] multipleTabs = new String[n][];
            for (int i = 0; i < n; i++) {
                int id = ta.getResourceId(i, 0);
                if (id > 0) {
                    multipleTabs[i] = this.context.getResources().getStringArray(id);
                }
            }
            ta.recycle();

            String[] vipTab = null;
            for (String[] tab : multipleTabs) {
                if (tab[0].equals(pageMenus.get(position))) {
                    vipTab = tab;
                }
            }
            if (vipTab != null && !vipTab[1].equals("") && Patterns.WEB_URL.matcher(vipTab[1]).matches()) {
                return vipTab[1];
            } else {
                TypedArray spotifyTabsArray = this.context.getResources().obtainTypedArray(R.array.spotifyTabs);
                int spotifyTabsLength = spotifyTabsArray.length();
                String[][] spotifyTabs = new String[spotifyTabsLength][];
                for (int i = 0; i < spotifyTabsLength; i++) {
                    int id = spotifyTabsArray.getResourceId(i, 0);
                    if (id > 0) {
                        spotifyTabs[i] = this.context.getResources().getStringArray(id);
                    }
                }
                spotifyTabsArray.recycle();

                String[] spotifyTab = null;
                for (String[] tab : spotifyTabs) {
                    if (tab[0].equals(pageMenus.get(position))) {
                        spotifyTab = tab;
                    }
                }
                if (spotifyTab != null && !spotifyTab[1].equals("") && Patterns.WEB_URL.matcher(spotifyTab[1]).matches()) {
                    return spotifyTab[1];
                } else {
                    TypedArray livecastTabsArray = this.context.getResources().obtainTypedArray(R.array.livecastTabs);
                    int livecastTabsLength = livecastTabsArray.length();
                    String[][] livecastTabs = new String[livecastTabsLength][];
                    for (int i = 0; i < livecastTabsLength; i++) {
                        int id = livecastTabsArray.getResourceId(i, 0);
                        if (id > 0) {
                            livecastTabs[i] = this.context.getResources().getStringArray(id);
                        }
                    }
                    livecastTabsArray.recycle();

                    String[] livecastTab = null;
                    for (String[] tab : livecastTabs) {
                        if (tab[0].equals(pageMenus.get(position))) {
                            livecastTab = tab;
                        }
                    }
                    if (livecastTab != null && !livecastTab[1].equals("") && Patterns.WEB_URL.matcher(livecastTab[1]).matches()) {
                        return livecastTab[1];
                    } else {
                        // Empty string means no remote icon, so the caller uses the drawable from
                        // getImage.
                        return "";
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Visible page count, which assumes each hidden index points at a real page.
        return fragments.size() - hiddenItems.size();
    }

    public int getBottomItemCount() {
        // Starts from the visible page count and subtracts each page flagged off for the bottom
        // bar. Example: 6 pages, none hidden, 2 flagged false gives 4.
        int tmpCount = fragments.size() - hiddenItems.size();
        for (int i = 0; i < bottomIsItemVisible.size(); i++) {
            if (!bottomIsItemVisible.get(i)) {
                tmpCount--;
            }
        }

        return tmpCount;
    }

    /**
     * Reads the raw page index without stepping past hidden positions, unlike the position-based
     * getters.
     */
    public boolean isExpendedMenuItemVisible(int pos) {
        return bottomIsItemVisible.get(pos);
    }

    /**
     * Raw page index as well; the flag is false for every built-in page and follows row [3] for
     * config rows.
     */
    public boolean isDrawerMenuItemVisible(int pos) {
        return drawerIsItemVisible.get(pos);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full pager width.
        return 1f;
    }

    /**
     * Returns the field as set at declaration, since nothing in this class assigns it.
     */
    public boolean isSetPlayList() {
        return isSetPlayList;
    }
}
