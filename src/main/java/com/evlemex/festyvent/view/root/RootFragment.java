/*
 * Shows an event list whose scrolling header holds a search box, a horizontal strip of tags and a
 * pager of featured events, all fed by EventBus events rather than direct calls. onStart registers
 * the fragment as a sticky subscriber, so the latest Programme, Tags, SuggestedEvent or user
 * already posted reach the handlers at once. requestData is called on resume and when the network
 * returns, and the replies arrive in the onEvent handlers. When the FeaturedEventLocationBased
 * flag is set, a Google location client connects on resume and disconnects on pause, and its last
 * location narrows the featured pager to the single nearest event. The handlers touch views
 * created in onCreateView, which the fragment lifecycle runs before onStart registers the
 * subscriber.
 */
package com.evlemex.festyvent.view.root;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.EventSearchUpcoming;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.search.SuggestedEvent;
import com.evlemex.festyvent.model.search.Tag;
import com.evlemex.festyvent.model.search.Tags;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.EventsListAdapter;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.tools.bus.NetworkStatus;
import com.evlemex.festyvent.tools.bus.NoConnectionAvailable;
import com.evlemex.festyvent.tools.bus.SearchRequest;
import com.evlemex.festyvent.tools.bus.TagRequest;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.bus.UserSuggest;
import com.evlemex.festyvent.view.individualViews.TagView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.viewpagerindicator.CustomTabPageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * Gallery and listView
 */
public class RootFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Log tag, used only by the ServerUser handler.
     */
    private String TAGNAME = "RootFragment";
    private ListView lvEvents;
    private EventsListAdapter eventsListAdapter;
    private Intent intent;
    private ServerUser user;
    private TextView noEventsDisplay;

    private HListView horizontalLv;//horizontal lv
    private RelativeLayout featuredEventsHolder;

    /**
     * True while the search panel is open; reset to false in onCreateView and flipped by the
     * search button.
     */
    private Boolean search_opened;
    private LinearLayout search_lay;
    private EditText search_text;
    private ImageView search_button;
    private Text suggestedEvents;
    private Boolean isVisibleToUser;
    /**
     * Created and shown in onCreateView, then dismissed by the Programme, EventSearchUpcoming and
     * NoConnectionAvailable handlers or by onDestroyView.
     */
    private ProgressDialog pd;
    /**
     * Built only when the FeaturedEventLocationBased flag is true; otherwise it stays null and
     * every location branch below is skipped.
     */
    private GoogleApiClient mLocationListener;
    /**
     * Refreshed in onConnected and in the SuggestedEvent handler; set to null when neither
     * location permission is granted or the fragment is not added.
     */
    private Location mLastLocation;
    /**
     * Pager adapter for the featured events; onConnected and the SuggestedEvent handler replace it
     * or refill it through updateEvents.
     */
    private SuggestPagerAdapter mainFrameFragment;
    private CustomTabPageIndicator mIndicator;

    /**
     * Disconnects the location client while paused; onResume reconnects it, so the two must stay
     * paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLocationListener != null) {
            if (mLocationListener.isConnected()) {
                mLocationListener.disconnect();
            }
        }
    }

    /**
     * Calls connect only when the client is neither connected nor connecting, so repeated resumes
     * do not start a second connection attempt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLocationListener != null) {
            if(!mLocationListener.isConnected() && !mLocationListener.isConnecting()) {
                mLocationListener.connect();
            }
        }
        // Requests fresh data on every resume, so the list and tags are refreshed each time the
        // fragment comes back.
        requestData();
    }

    /**
     * registerSticky hands this fragment the most recent sticky event of each type it handles, so
     * data posted before it started is still shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
        // The analytics session starts only while the fragment is attached to an activity.
        if (isAdded())
        FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
    }

    /**
     * Unregistering before super.onStop mirrors registerSticky in onStart, so no handler runs
     * against a stopped fragment.
     */
    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When the page becomes visible and the fragment is attached, both location permissions are
     * requested if either is missing, but only when location-based featured events are enabled and
     * the device runs Android M or later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser=isVisibleToUser;
        if (isVisibleToUser && isAdded()) {
            if (!checkPermissions()){
                if (getResources().getBoolean(R.bool.FeaturedEventLocationBased) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            66);
                }
            }
        }
    }

    /**
     * The gold app skips SearchRequest and TagRequest here; in that build the SearchRequest
     * handler below filters the existing adapter instead. UserSuggest is posted in every build.
     */
    private void requestData(){
        if(!FestyventApplication.isGoldApp()){
            EventBus.getDefault().post(new SearchRequest());
            EventBus.getDefault().post(new TagRequest());
        }
        EventBus.getDefault().post(new UserSuggest());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismissing the dialog before the views go keeps it from outliving the window it was shown
     * in.
     */
    @Override
    public void onDestroyView() {
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Builds the list, the header and the dialog, and wires the search controls; list contents and
     * the featured pager are filled later by the bus handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_root, container, false);

        lvEvents = (ListView) rootView.findViewById(R.id.root_view_rel);
        // The null check makes the client get built once, so a recreated view reuses the existing
        // client and its connection.
        if (getResources().getBoolean(R.bool.FeaturedEventLocationBased) && mLocationListener == null){
            mLocationListener = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // With these arguments image loading keeps running during a normal touch scroll and pauses
        // only during a fling.
        final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        lvEvents.setOnScrollListener(listener);


        // The header is added before any adapter is set (the adapter comes later in the Programme
        // or EventSearchUpcoming handler), which is the order ListView needs for header views on
        // older platforms.
        header = inflater.inflate(R.layout.fragment_root_header, null);

        lvEvents.addHeaderView(header);

        noEventsDisplay = (TextView)rootView.findViewById(R.id.root_fragment_no_events_view);

        horizontalLv = (HListView)header.findViewById(R.id.root_horizontal_lv_tags);
        featuredEventsHolder = (RelativeLayout)header.findViewById(R.id.root_fragment_featured_events_holder);
        suggestedEvents = (Text)header.findViewById(R.id.suggested_events);
        suggestedEvents.setVisibility(View.VISIBLE);

        // The dialog can be dismissed with back but not by touching outside it, and cancelling it
        // finishes the whole activity; otherwise it stays up until a data event or an error event
        // arrives.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        pd.show();

        // Captured as final so the click and editor listeners below can share it.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        search_opened = false;
        search_lay = (LinearLayout)header.findViewById(R.id.search_lay);
        search_text = (EditText)header.findViewById(R.id.search_text);
        search_button = (ImageView)header.findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        search_button.setImageResource(R.drawable.action_search);

        // Toggles the search panel; closing it restores the button look and resets the results,
        // opening it clears the field and brings up the keyboard.
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(search_opened) {
                    search_opened=false;
                    // Closing restores the themed colours from the sticky Programme when it has a
                    // theme; otherwise it falls back to pink with the plain search icon.
                    Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
                    if (programme != null && programme.getTheme() != null) {
                        setColor(programme);
                    } else {
                        search_button.setBackgroundColor(getResources().getColor(R.color.PINK));
                        search_button.setImageResource(R.drawable.action_search);
                    }


                    search_lay.setVisibility(LinearLayout.GONE);
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                    // A SearchRequest with no text asks for the unfiltered results, which undoes
                    // any earlier search.
                    EventBus.getDefault().post(new SearchRequest());
                } else {
                    search_opened=true;
                    search_text.setText("");



                    // While open, the button turns white and shows a close icon, so the same
                    // button serves as the dismiss control.
                    search_button.setBackgroundColor(getResources().getColor(android.R.color.white));
                    search_button.setImageResource(R.drawable.icon_x_dark);


                    search_lay.setVisibility(LinearLayout.VISIBLE);
                    search_text.requestFocus();
                    imm.showSoftInput(search_text, InputMethodManager.SHOW_IMPLICIT);

                }
            }
        });

        // Only the Done action starts a search; any other action returns false, so the system's
        // default handling still runs.
        search_text.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            EventBus.getDefault().post(new SearchRequest(search_text.getText().toString()));
                            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                            handled = true;
                        }
                        return handled;
                    }
                });

        gal = (ViewPager)header.findViewById(R.id.gallery_view);
        mIndicator = (CustomTabPageIndicator) header.findViewById(R.id.indicator);


        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // If no SuggestedEvent has been posted yet, the featured area stays hidden until the
        // SuggestedEvent handler or onConnected shows it.
        SuggestedEvent suggestedEvent = EventBus.getDefault().getStickyEvent(SuggestedEvent.class);
        ArrayList<Events> suggest;
        if (suggestedEvent != null) {
            suggest = suggestedEvent.getEvents();
            Log.d("SuggestedPagerAdaptr", "Setting image to "+suggest.size());
        } else {
            featuredEventsHolder.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Returns true only when both coarse and fine location are granted, so a single missing
     * permission causes setUserVisibleHint to request both.
     */
    public Boolean checkPermissions(){
        if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike checkPermissions, this reads the last location when at least one of the two
     * permissions is granted; for example, fine denied with coarse granted still reads a location.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (isAdded()) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mLastLocation = null;
            } else {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        mLocationListener);
            }
        } else {
            mLastLocation = null;
        }

        // Without a sticky SuggestedEvent there is nothing to place in the pager, so the method
        // does nothing more.
        SuggestedEvent suggest = EventBus.getDefault().getStickyEvent(SuggestedEvent.class);
        if (suggest != null) {
            featuredEventsHolder.setVisibility(View.VISIBLE);
            ArrayList<Events> suggested = new ArrayList<Events>();
            if (suggest != null) {
                suggested = suggest.getEvents();
            }

            // Events with no location are skipped; the first located event seeds the search and
            // later ones replace it only when strictly closer, so a tie keeps the earlier event.
            // With distances 500, 200 and 200 metres, the second event wins.
            if (mLastLocation != null && suggested.size() > 0) {
                Location closestLocation = null;
                float smallestDistance = -1;
                Events closestEvent = null;

                // pick the suggested event nearest to the last known location
                for(Events event: suggested) {
                    if (event.getLocation() != null) {
                        LocationLatLon loc = event.getLocation();
                        Location temp = new Location("Point B");
                        temp.setLatitude(loc.getLat());
                        temp.setLongitude(loc.getLon());

                        if (closestLocation == null) {
                            closestLocation = temp;
                            closestEvent = event;
                            smallestDistance = mLastLocation.distanceTo(temp);
                        } else {
                            float distance = mLastLocation.distanceTo(temp);
                            if (smallestDistance == -1 || distance < smallestDistance) {
                                closestLocation = temp;
                                smallestDistance = distance;
                                closestEvent = event;

                            }
                        }
                    }
                }
                // A single nearest event fills the pager, so the page indicator is hidden rather
                // than bound.
                if (closestEvent != null) {
                    ArrayList<Events> closestEvents = new ArrayList<Events>();
                    closestEvents.add(closestEvent);
                    if (isAdded()) {
                        mainFrameFragment = new SuggestPagerAdapter(getActivity(), closestEvents);
                    }
                    gal.setAdapter(mainFrameFragment);
                    mIndicator.setVisibility(View.INVISIBLE);
                    mainFrameFragment.notifyDataSetChanged();
                    featuredEventsHolder.setVisibility(View.VISIBLE);
                }

            } else {
                if (isAdded()) {
                    mainFrameFragment = new SuggestPagerAdapter(getActivity(), new ArrayList<Events>(suggested.subList(0, Math.min(10, suggested.size()))));
                    gal.setAdapter(mainFrameFragment);
                    mIndicator.setVisibility(View.VISIBLE);
                    mIndicator.setViewPager(gal);
                }

            }
        }

    }

    /**
     * Keeps the signed-in user and forwards it to the list adapter, so its rows can reflect that
     * user.
     */
    public void onEventMainThread(ServerUser usr) {

        Log.d(TAGNAME, "Got server user sent to me: " + usr.getEmailAddress());
        user = usr;
        if (eventsListAdapter != null) {
            eventsListAdapter.onEventMainThread(usr);
        }
    }

    /**
     * Clears the stored user on logout and passes the logout on to the adapter.
     */
    public void onEventMainThread(UserLogout usr) {
        user = null;
        if (eventsListAdapter != null) {
            eventsListAdapter.onEventMainThread(usr);
        }

    }


    /**
     * Plain onEvent runs on the posting thread; that is fine here because requestData only posts
     * bus events and touches no views.
     */
    public void onEvent(NetworkStatus networkStatus) {
        if (networkStatus.hasConnection()) {
            requestData();
        }
    }

    /**
     * Builds a new list with a synthetic "all" tag at index 0, with id 0 and id string "0",
     * followed by the sticky tags; TagsPagerAdapter relies on position 0 and id 0 meaning "no tag
     * filter".
     */
    private void displayTags() {

        Tags tags = EventBus.getDefault().getStickyEvent(Tags.class);

        if (tags != null) {

            Tags ntags = new Tags();
            ntags.add(0, new Tag());
            ntags.get(0).setLabel(getString(R.string.all));
            ntags.get(0).setId(Long.valueOf(0));
            ntags.get(0).setIdString("0");
            ntags.addAll(tags);

            horizontalLv.setVisibility(View.VISIBLE);
            TagsPagerAdapter adapter = new TagsPagerAdapter(getActivity(), R.layout.tab_tag_text, ntags);
            horizontalLv.setAdapter(adapter);


        }
    }

    /**
     * The argument is ignored because displayTags rereads the same sticky Tags from the bus.
     */
    public void onEventMainThread(Tags tags) {
        displayTags();
    }

    /**
     * Refreshes the location, then chooses what the pager shows: with a connected client, the
     * nearest located event or else up to ten events; without one, up to ten events; with no
     * events at all, the featured area is hidden.
     */
    public void onEventMainThread(final SuggestedEvent suggest) {
        if (isAdded() && mLocationListener != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mLastLocation = null;
            } else {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        mLocationListener);
            }
        } else {
            mLastLocation = null;
        }

        // The nearest-event choice is made only while the client is connected; an unconnected
        // client falls through to the plain list branch further down.
        if (mLocationListener != null && mLocationListener.isConnected()) {
            featuredEventsHolder.setVisibility(View.VISIBLE);
            ArrayList<Events> suggested = new ArrayList<Events>();
            if (suggest != null) {
                suggested = suggest.getEvents();
            }

            if (mLastLocation != null && suggested.size() > 0) {
                Location closestLocation = null;
                float smallestDistance = -1;
                Events closestEvent = null;

                // pick the suggested event nearest to the last known location
                for(Events event: suggested) {
                    if (event.getLocation() != null) {
                        LocationLatLon loc = event.getLocation();
                        Location temp = new Location("Point B");
                        temp.setLatitude(loc.getLat());
                        temp.setLongitude(loc.getLon());

                        if (closestLocation == null) {
                            closestLocation = temp;
                            closestEvent = event;
                            smallestDistance = mLastLocation.distanceTo(temp);
                        } else {
                            float distance = mLastLocation.distanceTo(temp);
                            if (smallestDistance == -1 || distance < smallestDistance) {
                                closestLocation = temp;
                                smallestDistance = distance;
                                closestEvent = event;
                            }
                        }
                    }
                }
                if (closestEvent != null) {
                    ArrayList<Events> closestEvents = new ArrayList<Events>();
                    closestEvents.add(closestEvent);
                    mainFrameFragment = new SuggestPagerAdapter(getActivity(), closestEvents);
                    gal.setAdapter(mainFrameFragment);
                    mIndicator.setVisibility(View.INVISIBLE);
                    mainFrameFragment.notifyDataSetChanged();
                    mIndicator.setViewPager(gal);
                }
            } else if (suggest.getEvents().size() > 0) {
                featuredEventsHolder.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
                if (mainFrameFragment != null) {
                    mainFrameFragment.updateEvents(new ArrayList<Events>(suggest.getEvents().subList(0, Math.min(10, suggest.getEvents().size()))));
                    mIndicator.notifyDataSetChanged();
                    mIndicator.setViewPager(gal);
                } else {
                    mainFrameFragment = new SuggestPagerAdapter(getActivity(), new ArrayList<Events>(suggest.getEvents().subList(0, Math.min(10, suggest.getEvents().size()))));
                    gal.setAdapter(mainFrameFragment);
                    mIndicator.setViewPager(gal);
                }
            } else {
                featuredEventsHolder.setVisibility(View.GONE);
            }
        } else if (suggest.getEvents().size() > 0) {
            featuredEventsHolder.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            if (mainFrameFragment != null) {
                mainFrameFragment.updateEvents(new ArrayList<Events>(suggest.getEvents().subList(0, Math.min(10, suggest.getEvents().size()))));
                mIndicator.notifyDataSetChanged();
                if (gal.getAdapter() == null) {
                    gal.setAdapter(mainFrameFragment);
                }
                mIndicator.setViewPager(gal);
            } else {
                mainFrameFragment = new SuggestPagerAdapter(getActivity(), new ArrayList<Events>(suggest.getEvents().subList(0, Math.min(10, suggest.getEvents().size()))));
                gal.setAdapter(mainFrameFragment);
                mIndicator.setViewPager(gal);
            }
        } else {
            featuredEventsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Tag strip adapter; selection is tracked by tag id in lastClickedId rather than by view,
     * because the strip reuses views for other positions.
     */
    public class TagsPagerAdapter extends ArrayAdapter<Tag> {

        private long lastClickedId; // the last one clicked

        public TagsPagerAdapter(Context context, int resource, ArrayList<Tag> objects) {
            super(context, resource, objects);
        }

        /**
         * Fresh views mark position 0, the "all" tag, as checked and record its id as the
         * selection; reused views take their checked state by comparing their tag id with
         * lastClickedId.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            View view = convertView;
            final Tag item = getItem(position);
            if (view == null) {
                view = new TagView(getContext());
                if (position == 0) {
                    ((TagView) view).setChecked(true);
                    ((TagView) view).setText(item.getLabel());
                    lastClickedId = item.getId();
                } else {
                    ((TagView) view).setChecked(false);
                    ((TagView) view).setText(item.getLabel());
                }
            } else {
                ((TagView) view).setText(item.getLabel());
                if (lastClickedId == item.getId()) {
                    ((TagView) view).setChecked(true);
                } else {
                    ((TagView) view).setChecked(false);
                }
            }

            // Clicking the selected tag again, or clicking before the events adapter exists, does
            // nothing. Otherwise the adapter gets tag id -1 for "all" or the tag's id, every
            // visible tag is unchecked, the clicked one is checked, and a search is posted:
            // unfiltered for id 0, filtered by the tag otherwise.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastClickedId != item.getId() && eventsListAdapter != null)
                    {
                        if (position==0) {
                            eventsListAdapter.setTagId(-1L);
                        } else {
                            eventsListAdapter.setTagId(item.getId());
                        }
                        lastClickedId = item.getId();
                        //loop thru and change backgroup colors
                        for (int i=0;i<horizontalLv.getChildCount();i++) {
                            ((TagView)horizontalLv.getChildAt(i)).setChecked(false);
                        }
                        ((TagView)v).setChecked(true);


                        if (item.getId()==0) {
                            EventBus.getDefault().post(new SearchRequest());
                        } else {
                            EventBus.getDefault().post(new SearchRequest(item));
                        }
                    }
                }
            });
            return view;
        }
    }

    private View header;
    private ViewPager gal;

    /**
     * Starts from pink and white; a theme colour that Color.parseColor rejects throws, and the
     * catch keeps the default for that colour alone. The icon is tinted with SRC_ATOP, so only its
     * drawn pixels take the text colour, and the indicator receives the raw colour strings.
     */
    private void setColor(Programme programme) {
        int primaryColor = getResources().getColor(R.color.PINK);
        int textColor = getResources().getColor(R.color.WHITE);

        if (programme!=null) {
            if (programme.getTheme()!=null) {
                if(programme.getTheme().getPrimaryColour() != null) {
                    try {
                        primaryColor = Color.parseColor(programme.getTheme().getPrimaryColour());
                    } catch (Exception e) {

                    }
                }
                if(programme.getTheme().getTextColour() != null) {
                    try {
                        textColor = Color.parseColor(programme.getTheme().getTextColour());
                    } catch (Exception e) {

                        //invalid colours ignore
                    }
                }
                search_button.setBackgroundColor(primaryColor);

                Drawable actionSearch=getResources().getDrawable(R.drawable.action_search);
                actionSearch.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

                search_button.setImageDrawable(actionSearch);


                mIndicator.setColours(programme.getTheme().getPrimaryColour(), programme.getTheme().getTextColour());
            }
        }
    }


    /**
     * A programme with events shows the list, creating the adapter on the first call and refilling
     * it after that; an empty programme shows the no-events text instead. Either way the theme is
     * applied and the loading dialog is closed.
     */
    public void onEventMainThread(Programme programme) {
        if (programme.getEvents().size() > 0) {
            lvEvents.setVisibility(View.VISIBLE);
            noEventsDisplay.setVisibility(View.GONE);
            if (eventsListAdapter == null) {
                eventsListAdapter = new EventsListAdapter(getActivity(), programme.getEvents(), lvEvents);
                lvEvents.setAdapter(eventsListAdapter);
            } else {
                eventsListAdapter.updateEvents(programme.getEvents());
                lvEvents.setAdapter(eventsListAdapter);
            }
        } else {
            lvEvents.setVisibility(View.GONE);
            noEventsDisplay.setVisibility(View.VISIBLE);
        }
        setColor(programme);
        pd.dismiss();
    }

    /**
     * Fills the list with at most the first ten upcoming events, so 4 events show 4 and 30 show
     * 10, then closes the loading dialog.
     */
    public void onEventMainThread(EventSearchUpcoming events) {
            if (eventsListAdapter == null) {
                eventsListAdapter = new EventsListAdapter(getActivity(), new ArrayList<Events>(events.getEvents().subList(0, Math.min(10, events.getEvents().size()))), lvEvents);
                lvEvents.setAdapter(eventsListAdapter);
            } else {
                eventsListAdapter.updateEvents(new ArrayList<Events>(events.getEvents().subList(0, Math.min(10, events.getEvents().size()))));
            }
        pd.dismiss();
    }

    /**
     * onEvent may run off the main thread, so the alert is built inside runOnUiThread.
     */
    public void onEvent(NoConnectionAvailable noInternet) {
        pd.dismiss();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNoConnection();
            }
        });
        Log.d("RootFragment", "No internet available. Show dialoge here!");
    }

    /**
     * The alert has only a negative OK button, which simply cancels it.
     */
    public void showNoConnection() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialogBuilder.setTitle("No internet connection");

        // Setting Dialog Message
        alertDialogBuilder.setMessage("Please check your internet connection");

        // Setting Negative "OK" Button
        alertDialogBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Only the gold app reacts to search requests here, filtering the existing adapter by the
     * request's search string; in other builds this handler does nothing.
     */
    public void onEventMainThread(SearchRequest event) {
        if (FestyventApplication.isGoldApp() && eventsListAdapter != null) {
            eventsListAdapter.setFilter(event.searchString);
        }
    }

    /**
     * Attendance changes only redraw the rows, so each row can show the new going state.
     */
    public void onEventMainThread(EventGoing going) {
        if (eventsListAdapter!=null) {
            eventsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows on the matching not-going event, for the same reason.
     */
    public void onEventMainThread(EventNotGoing notgoing) {
        if (eventsListAdapter!=null) {
            eventsListAdapter.notifyDataSetChanged();
        }
    }
}
