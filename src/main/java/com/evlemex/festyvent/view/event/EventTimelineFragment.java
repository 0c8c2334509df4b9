/*
 * Shows one event or programme as the header of a list and fills the list below it with a merged
 * timeline of social posts. Data arrives as sticky EventBus events while the fragment is
 * registered between onStart and onStop. A SingleEvent, or a Programme when the
 * "programmeFragment" argument is set, becomes timelineData and drives the header, the pinned bar,
 * the going buttons, the sponsor drawer and the tickets button. Each feed event runs mergeObjects
 * on a background thread; it interleaves the sticky feeds newest first with month headers and ad
 * or sponsor rows, then hands the result to the list adapter on the UI thread. The going buttons
 * also depend on the ServerUser or UserLogout events and on whether the event has ended.
 */
package com.evlemex.festyvent.view.event;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.ImageFrameFragment;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.Timeline;
import com.evlemex.festyvent.model.TwitterHashtag;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.NamedLinks;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.model.social.SocialMonth;
import com.evlemex.festyvent.model.social.TwitterHandle;
import com.evlemex.festyvent.model.social.fb.FaceBook;
import com.evlemex.festyvent.model.social.instagram.Instagram;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AdjustableHeightGrid;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.TimelineListAdapter;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.tools.bus.NetworkStatusChange;
import com.evlemex.festyvent.tools.bus.RefreshSocialStreams;
import com.evlemex.festyvent.tools.bus.RootPagerAdapterChangeEvent;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.bus.YoutubeVideoStarted;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.individualViews.MyFestivalSoundCloud;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.evlemex.festyvent.view.individualViews.VideoWrapper;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import in.uncod.android.bypass.Bypass;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every handler and update method reads timelineData, the event or programme currently shown. The
 * view fields are assigned in createHeaderView and onCreateView, so the bus handlers that touch
 * them rely on the view having been created before onStart registers the fragment.
 */
public class EventTimelineFragment extends Fragment {

    /**
     * Request codes passed to requestPermissions by the going and login click paths, so a
     * permission result can tell which path asked.
     */
    private final static int MY_PERMISSIONS_REQUEST_CALENDAR = 4;
    private final static int MY_PERMISSIONS_REQUEST_CALENDAR_LOGIN = 5;
    Text event_title;
    Text event_info;
    Text event_time;
    Text event_location;
    RelativeLayout event_lay_location;
    private ImageView going;
    private ImageView going_scrolled;
    ViewPager gal;
    ImageView photoscroll_left;
    ImageView photoscroll_right;
    AdjustableHeightGrid gridView;
    ImageView imageVideo;
    RelativeLayout videoHolder;
    private RelativeLayout timeline_whitebox_holder;
    MyFestivalSoundCloud mfsc;
    private VideoWrapper videoWrapper;
    /**
     * Log tag used by most of the log calls in this class.
     */
    private String TAGNAME = "EventTimelineFragment";
    private Text scrolled_time;
    private Text scrolled_location;
    private RelativeLayout event_scrolled_lay;
    private RelativeLayout event_scrolled_lay_location;
    /**
     * Stays null until a ServerUser event arrives and is reset to null on UserLogout; while it is
     * null, updateGoing routes the going buttons to the login screen.
     */
    private ServerUser user;
    private Button btnTickets;
    /**
     * Set by the SingleEvent or Programme handler, or taken from the sticky SingleEvent inside
     * mergeObjects; null until one of these runs.
     */
    private Timeline timelineData;
    private LayoutInflater inflater;
    private View header;
    private ListView listView;
    /**
     * Last header offset seen by the scroll listener, so the sponsor handle is shown again only
     * when the offset actually changes.
     */
    private int lastTop = 0;
    /**
     * Kept so that updateWithEventData can remove the previous listener before adding a new one;
     * otherwise each data update would stack another listener.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private LinearLayout handle;
    /**
     * Renders the markdown descriptions into spannable text.
     */
    private Bypass bypass = new Bypass();
    private SponsorSlidingDrawer someDrawer;
    private RelativeLayout event_time_holder;
    /**
     * Passed to image loads so the first display of an image gets the listener's handling.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Stops the soundtrack view's playback before the fragment is destroyed, so music does not
     * keep playing after the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (mfsc != null) {
            mfsc.stopMusic();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With registerSticky, the most recent sticky event of each handled type is delivered at
        // once, so data posted before the fragment started still fills the views.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops further handlers from touching views once the
        // fragment is no longer started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Inflates the list header layout and stores its views in fields for updateHeaderWithEventData
     * and updateGoing to use; the root is returned so onCreateView can add it as the list header.
     */
    private View createHeaderView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.fragment_event_timeline_first_item, null);

        event_title = (Text) rootView.findViewById(R.id.event_title);
        event_info = (Text) rootView.findViewById(R.id.event_description);
        videoWrapper = ((VideoWrapper) rootView.findViewById(R.id.video_fragment_holder));
        // Resets the app-wide autoplay flag each time a header is built.
        FestyventApplication.youtubeAutoPlay = false;
        imageVideo = ((ImageView) rootView.findViewById(R.id.video_image));
        videoHolder = ((RelativeLayout) rootView.findViewById(R.id.video_holder));
        event_time = (Text) rootView.findViewById(R.id.event_time);
        event_lay_location = (RelativeLayout) rootView.findViewById(R.id.event_lay_location);
        event_location = (Text) rootView.findViewById(R.id.event_location);
        event_time_holder = (RelativeLayout) rootView.findViewById(R.id.event_lay_time);

        gal = (ViewPager) rootView.findViewById(R.id.event_gallery);

        photoscroll_left = (ImageView) rootView.findViewById(R.id.photoscroll_left);
        photoscroll_right = (ImageView) rootView.findViewById(R.id.photoscroll_right);

        going = (ImageView) rootView.findViewById(R.id.event_image_going);

        gridView = (AdjustableHeightGrid) rootView.findViewById(R.id.fragment_timeline_links);
        mfsc = (MyFestivalSoundCloud) rootView.findViewById(R.id.my_festival_sound_cloud_view);

        timeline_whitebox_holder = (RelativeLayout) rootView.findViewById(R.id.timeline_whitebox_holder);
        btnTickets = (Button) rootView.findViewById(R.id.event_timeline_tickets_btn);

        return rootView;
    }

    /**
     * Builds the list, its header, the sponsor drawer and the pinned bar. In programme mode the
     * time, location and going views start hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_event_timeline, null, false);
        this.inflater = inflater;
        listView = (ListView) rootView.findViewById(R.id.fragment_timeline_list);

        header = createHeaderView(inflater);

        // The header is added before setAdapter, which older Android versions require. The list
        // then wraps the adapter in a HeaderViewListAdapter, which mergeObjects unwraps to reach
        // the TimelineListAdapter.
        listView.addHeaderView(header);
        // Starts empty; mergeObjects later replaces its contents with the merged timeline.
        listView.setAdapter(new TimelineListAdapter(getActivity(), new ArrayList<SocialItem>()));
        // With these flags, image loading pauses while the list is flung but keeps running during
        // a touch scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        someDrawer = (SponsorSlidingDrawer) rootView.findViewById(R.id.performers_sliding_drawer);
        // The drawer is shown only when the app has a sponsor drawer; the event handlers may hide
        // it again when there are no sponsors.
        if (FestyventApplication.hasSponsorDrawer()) {
            someDrawer.setVisibility(View.VISIBLE);
            someDrawer.showHandle();

        } else {
            someDrawer.setVisibility(View.GONE);
        }

        event_scrolled_lay = (RelativeLayout) rootView.findViewById(R.id.scrolled_list_lay);
        // Tapping the pinned bar opens a map app at the event's coordinates. timelineData is read
        // when the tap happens, not when the listener is set.
        event_scrolled_lay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timelineData.getLocation() != null) {
                            // Locale.ENGLISH makes %f use a dot as the decimal separator on any
                            // device, so latitude 51.5 and longitude -0.12 become
                            // "geo:51.500000,-0.120000".
                            String uri = String.format(Locale.ENGLISH, "geo:%f,%f", timelineData.getLocation().getLat(), timelineData.getLocation().getLon());
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(uri));
                            getActivity().startActivity(intent);
                        }
                    }
                });
        scrolled_time = (Text) rootView.findViewById(R.id.event_scrolled_time);
        event_scrolled_lay_location = (RelativeLayout) rootView.findViewById(R.id.event_lay_location1);
        scrolled_location = (Text) rootView.findViewById(R.id.event_scrolled_location);
        going_scrolled = (ImageView) rootView.findViewById(R.id.event_image_going1);
        if (getProgrammeStatus()) {
            event_time.setVisibility(View.GONE);
            event_lay_location.setVisibility(View.GONE);
            event_location.setVisibility(View.GONE);
            going.setVisibility(View.INVISIBLE);
            going_scrolled.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Runs when the pager shows or hides this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once the page is visible and data is loaded, the feeds are asked to reload through
        // RefreshSocialStreams; their results come back as feed events that rebuild the timeline.
        if (isVisibleToUser && timelineData != null) {
            EventBus.getDefault().post(new RefreshSocialStreams(timelineData));
            if (FestyventApplication.isSilverApp())
                someDrawer.showHandle();
        }
        // In programme mode this posts a pager change on every call, whether the page is being
        // shown or hidden.
        if (getProgrammeStatus()) {
            EventBus.getDefault().post(new RootPagerAdapterChangeEvent(RootPagerAdapterChangeEvent.FragmentIdentifiers.TIMELINE));
        }
    }

    /**
     * Shrinks every pair of consecutive newlines to 30% of the normal text size, which makes
     * paragraph gaps tighter.
     */
    public static CharSequence makeDoubleLineBreakSmaller(CharSequence input) {

        Pattern regex = Pattern.compile("\n(\n)");
        Spannable output = new SpannableString(input);

        if (regex != null) {
            // Matches do not overlap and the span covers the whole match, both newlines included.
            // "a\n\nb" gets a span on indexes 1 to 3; "\n\n\n\n" gets two spans, 0 to 2 and 2 to
            // 4; and in "\n\n\n" the third newline keeps its full size.
            Matcher matcher = regex.matcher(input);
            for (; matcher.find(); ) {
                int startOfGroup = matcher.start();
                int endOfGroup = matcher.end();

                // Flag 0 is passed as the span flags.
                output.setSpan(new RelativeSizeSpan((float) .3), startOfGroup, endOfGroup, 0);
            }
        }

        return output;

    }

    /**
     * After detaching, the platform Fragment's private mChildFragmentManager field is set to null
     * through reflection, so the next getChildFragmentManager call builds a new child manager.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAGNAME, "Detaching fragment");

        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills every header view from timelineData and does nothing while it is null. It is called
     * from updateWithEventData each time a new event or programme arrives.
     */
    private void updateHeaderWithEventData() {

        if (timelineData != null) {
            if (timelineData.getName() != null) {
                event_title.setText(timelineData.getName());
                event_title.makeBold();
            }
            if (timelineData.getLongDescription() != null) {
                // The spaces and blank lines are appended to the markdown before rendering. Any
                // double line breaks in the rendered result are then shrunk by
                // makeDoubleLineBreakSmaller.
                CharSequence markdownDecoded = bypass.markdownToSpannable(timelineData.getLongDescription() + "  \n\n  \n\n");
                event_info.setText(makeDoubleLineBreakSmaller(markdownDecoded));
                // LinkMovementMethod makes the link spans in the rendered markdown respond to
                // taps.
                event_info.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (timelineData.getShortDescription() != null) {
                CharSequence markdownDecoded = bypass.markdownToSpannable(timelineData.getShortDescription());
                event_info.setText(makeDoubleLineBreakSmaller(markdownDecoded));
                event_info.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                event_info.setText("no description");
            }

            boolean thereIsImage = false;
            boolean thereIsVideo = false;

            Images imageV = timelineData.getImage("MEDIA_IMAGE");
            // The still image is shown only for a non-empty URI; a null or empty one hides the
            // image view.
            if (imageV != null && imageV.getUri() != null && imageV.getUri().length() > 0) {

                CustomImageWrapper.displayImage(imageV.getUri(), imageVideo, animateFirstListener);
                imageVideo.setVisibility(View.VISIBLE);
                thereIsImage = true;
            } else
                imageVideo.setVisibility(View.GONE);

            // Video is set up only while a network is connected. It replaces the still image, so
            // at most one of the two stays visible.
            if (timelineData.getVideo() != null && !timelineData.getVideo().equals("") && isNetworkAvailable()) {

                Log.d(TAGNAME, "Setting video url to: " + timelineData.getVideo() + " with imageString " + timelineData.getImageString());
                // The theme's primary colour is read here without a null check on getTheme.
                videoWrapper.setUrl(timelineData.getVideo(), getChildFragmentManager(), timelineData.getImageString(), timelineData.getTheme().getPrimaryColour());
                videoWrapper.setVisibility(View.VISIBLE);
                imageVideo.setVisibility(View.GONE);
                thereIsVideo = true;
            }

            // The whole media holder is removed when there is neither an image nor a video.
            if (!thereIsImage && !thereIsVideo)
                videoHolder.setVisibility(View.GONE);

            // A non-empty duration_text resource always replaces the computed time range. When the
            // resource is empty, the range is computed only if both official dates exist;
            // otherwise the time line is hidden.
            String duration_text = getString(R.string.duration_text);

            if (timelineData.getOfficialStart() != null && timelineData.getOfficialEnd() != null && duration_text.equals("")) {
                event_time.setText(durationStringForEvent((SingleEvent) timelineData));
            } else if (!duration_text.equals("")) {

                event_time.setText(duration_text);
            } else {
                event_time.setVisibility(View.GONE);

            }

            // Joins the available address parts with ", " and adds the separator only after
            // something is already present. Street "1 Main St", no postal code and country
            // "France" give "1 Main St, France".
            String location = "";
            if (timelineData.getStreetAddress() != null)
                location += timelineData.getStreetAddress();
            if (timelineData.getPostalCode() != null) {
                if (location.length() != 0)
                    location += ", ";
                location += timelineData.getPostalCode();
            }

            if (timelineData.getCountry() != null && timelineData.getCountry().getName() != null) {
                if (location.length() != 0)
                    location += ", ";
                location += timelineData.getCountry().getName();
            }

            // An empty address hides the location row; otherwise the row is shown and a tap opens
            // the same geo: map link as the pinned bar.
            if (location.length() == 0)
                event_lay_location.setVisibility(View.GONE);
            else {
                event_location.setText(location);
                event_lay_location.setVisibility(View.VISIBLE);

                event_lay_location.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (timelineData.getLocation() != null) {
                                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", timelineData.getLocation().getLat(), timelineData.getLocation().getLon());
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse(uri));
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
            }

            // The gallery arrows are tinted with the theme text colour using MULTIPLY. A malformed
            // colour string throws inside parseColor, the exception is ignored, and the arrows are
            // then set without a tint.
            if (timelineData.getTheme() != null && timelineData.getTheme().getTextColour() != null && !timelineData.getTheme().getTextColour().equals("")) {
                Drawable LeftImageDrawable = getActivity().getResources().getDrawable(R.drawable.photoscroll_left_arrow);
                Drawable RightImageDrawable = getActivity().getResources().getDrawable(R.drawable.photoscroll_right_arrow);
                try {
                    LeftImageDrawable.setColorFilter(Color.parseColor(timelineData.getTheme().getTextColour()), PorterDuff.Mode.MULTIPLY);
                    RightImageDrawable.setColorFilter(Color.parseColor(timelineData.getTheme().getTextColour()), PorterDuff.Mode.MULTIPLY);
                } catch (IllegalArgumentException e) {
                }
                photoscroll_left.setImageDrawable(LeftImageDrawable);
                photoscroll_right.setImageDrawable(RightImageDrawable);
            }


            // Each arrow gets a gradient from the theme primary colour to a fixed second colour,
            // mirrored on the right arrow. Any exception, such as a missing theme or a malformed
            // colour, falls back to the transparent_grey resource.
            int[] colors = new int[2];
            try {
                colors[0] = Color.parseColor(timelineData.getTheme().getPrimaryColour());
            } catch (Exception e) {
                colors[0] = getActivity().getResources().getColor(R.color.transparent_grey);
            }
            colors[1] = Color.parseColor("#00ffffff");
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            photoscroll_left.setBackground(gd);
            photoscroll_right.setBackground(gd2);

            ArrayList<Images> images = timelineData.getImages();

            // The gallery is hidden with no images, or with exactly one image when offline or when
            // there is no video. One image with a video while online shows it, and two or more
            // images always show it.
            if (images.size() == 0 || (images.size() == 1 && isNetworkAvailable() == false) || (images.size() == 1 && (timelineData.getVideo() == null || timelineData.getVideo().length() == 0))) {
                gal.setVisibility(View.GONE);
            } else {

                gal.setVisibility(View.VISIBLE);
                ImageFrameFragment mainFrameFragment = new ImageFrameFragment(getActivity(), timelineData.getImages(), 0.33f);
                gal.setAdapter(mainFrameFragment);
                // The scroll arrows are made visible only when there are more than three images.
                if (images.size() > 3) {
                    photoscroll_left.setVisibility(View.VISIBLE);
                    photoscroll_right.setVisibility(View.VISIBLE);
                }

            }
            ArrayList<NamedLinks> namedLinks = timelineData.getNamedLinks();
            // Links are laid out in two columns; a null or empty list hides the grid.
            if (namedLinks != null) {
                int named_links_num = namedLinks.size();


                if (named_links_num != 0) {
                    gridView.setNumColumns(2);
                    gridView.setAdapter(
                            new CustomGridLinksAdapter(getActivity(), namedLinks, timelineData.getTheme().getPrimaryColour(), timelineData.getTheme().getTextColour()));
                } else {
                    gridView.setVisibility(View.GONE);
                }
            } else {

                gridView.setVisibility(View.GONE);
            }
            // The soundtrack view is shown and given its URL only when the URL is non-empty.
            if (timelineData.getSoundtrackUrl() != null && !timelineData.getSoundtrackUrl().equals("")) {
                mfsc.setVisibility(View.VISIBLE);
                mfsc.setUrl(timelineData.getSoundtrackUrl());
            } else {
                mfsc.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns true only when there is an active network and it reports itself connected. It needs
     * an attached activity to reach the connectivity service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Refreshes the header, then the pinned bar, the going buttons and the scroll listener.
     * timelineData must already be set; both callers set it first.
     */
    private void updateWithEventData() {


        updateHeaderWithEventData();

        String duration_text = getString(R.string.duration_text);
        // This uses the same rule as the header: a non-empty duration_text wins, and otherwise the
        // range is shown for a SingleEvent with an end date. When neither case applies, the pinned
        // time keeps whatever text it had.
        if (timelineData instanceof SingleEvent && timelineData.getOfficialEnd() != null && duration_text.equals("")) {
            scrolled_time.setText(durationStringForEvent((SingleEvent) timelineData));
        } else if (!duration_text.equals("")) {

            scrolled_time.setText(duration_text);
        }

        // Builds the same comma-joined address as the header for the pinned bar's location.
        String location = "";
        if (timelineData.getStreetAddress() != null)
            location += timelineData.getStreetAddress();
        if (timelineData.getPostalCode() != null) {
            if (location.length() != 0)
                location += ", ";
            location += timelineData.getPostalCode();
        }
        if (timelineData.getCountry() != null && timelineData.getCountry().getName() != null) {
            if (location.length() != 0)
                location += ", ";
            location += timelineData.getCountry().getName();
        }
        if (location.length() == 0)
            event_scrolled_lay_location.setVisibility(View.GONE);
        else
            scrolled_location.setText(location);

        // updateGoing runs before the checks below because it sets the buttons VISIBLE. The
        // programme and ended-event checks must come after it so their INVISIBLE state is the one
        // that remains.
        updateGoing();

        if (getProgrammeStatus()) {
            going.setVisibility(View.INVISIBLE);
            going_scrolled.setVisibility(View.INVISIBLE);
        } else {
            // An event whose official end lies before the current time hides both going buttons.
            if (timelineData.getOfficialEnd() != null && timelineData.getOfficialEnd().before(new Date())) {
                going.setVisibility(View.INVISIBLE);
                going_scrolled.setVisibility(View.INVISIBLE);
            }


        }
        // Removing the previous listener keeps exactly one scroll listener on the list across
        // repeated updates.
        if (scrollChangedListener != null)
            listView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        scrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        // top is the first visible child's offset below the list padding, 0 when
                        // the list has no children, and it grows more negative as the header
                        // scrolls up.
                        int index = listView.getFirstVisiblePosition();
                        int top;
                        View v = listView.getChildAt(0);
                        if (v == null)
                            top = 0;
                        else
                            top = v.getTop() - listView.getPaddingTop();

                        // The pinned bar stays hidden until the header has moved up by more than
                        // the white box height plus the video height. With a 600 px box and a 300
                        // px video the limit is -900: at top -500 the bar is hidden, and at -950
                        // or once the first visible row is past the header it is shown.
                        int headerbox_bottom = (0 - timeline_whitebox_holder.getHeight()) - videoWrapper.getHeight();

                        // Show the pinned bar once the header box has scrolled out of view
                        if (index == 0 && top > headerbox_bottom) {
                            event_scrolled_lay.setVisibility(View.INVISIBLE);
                        } else {
                            // In programme mode the pinned bar is never made visible.
                            if (!getProgrammeStatus())
                                event_scrolled_lay.setVisibility(View.VISIBLE);
                        }

                        if (FestyventApplication.hasSponsorDrawer()) {
                            // Any change in the header offset shows the sponsor handle again, and
                            // lastTop records the new offset so unchanged callbacks do nothing.
                            if (top != lastTop) {
                                someDrawer.showHandle();
                                lastTop = top;
                            }

                        }
                    }
                };
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Sets the two going buttons, which always share a state, from user and timelineData. An
     * attending user gets the going image, or a disabled visited image once the event has ended,
     * and a tap posts EventNotGoing. A signed-in user who is not attending gets the gray image,
     * and a tap posts EventGoing. Without a user, a tap opens the login screen. Anything that is
     * not a SingleEvent hides both buttons.
     */
    private void updateGoing() {
        if (timelineData instanceof SingleEvent) {

            going_scrolled.setVisibility(View.VISIBLE);
            going.setVisibility(View.VISIBLE);
            if (user != null && timelineData != null) {

                if (user.isAttending((SingleEvent) timelineData)) {
                    // "Not after now" means the end time is now or already past, which selects the
                    // visited image.
                    if (timelineData.getOfficialEnd() != null && !timelineData.getOfficialEnd().after(new Date())) {
                        going.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_visited));
                        going_scrolled.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_visited));
                        going.setVisibility(View.VISIBLE);
                        going_scrolled.setVisibility(View.VISIBLE);
                        // Disabled buttons do not deliver taps, so the not-going listener set
                        // below does not fire for an ended event.
                        going.setEnabled(false);
                        going_scrolled.setEnabled(false);
                    } else {
                        going.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_odark));
                        going_scrolled.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_odark));
                    }
                    View.OnClickListener notGoing = new View.OnClickListener() {

                        public void onClick(View view) {
                            EventBus.getDefault().post(new EventNotGoing((SingleEvent) timelineData));
                        }
                    };
                    going.setOnClickListener(notGoing);
                    going_scrolled.setOnClickListener(notGoing);
                } else {
                    going_scrolled.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_gray));
                    going.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_gray));

                    View.OnClickListener goingListener = new View.OnClickListener() {

                        public void onClick(View view) {
                            //check permission to read calendar
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                                // Runtime permission requests are made only on Android M and
                                // later; on earlier versions a tap in this branch does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                                            MY_PERMISSIONS_REQUEST_CALENDAR);
                                }


                            } else {
                                // A successful change comes back as EventGoingSuccess, whose
                                // handler runs updateGoing again to redraw the buttons.
                                EventBus.getDefault().post(new EventGoing((SingleEvent) timelineData));
                            }
                        }
                    };

                    going_scrolled.setOnClickListener(goingListener);
                    going.setOnClickListener(goingListener);

                }
            } else {
                going_scrolled.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_gray));
                going.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.event_going_gray));

                View.OnClickListener loginListener = new View.OnClickListener() {

                    public void onClick(View view) {
                        //check permission to read calendar
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                                        MY_PERMISSIONS_REQUEST_CALENDAR_LOGIN);
                            }


                        } else {
                            Intent intent = new Intent(getActivity(), LoginUserActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                };
                going.setOnClickListener(loginListener);
                going_scrolled.setOnClickListener(loginListener);
            }
        } else {
            going_scrolled.setVisibility(View.GONE);
            going.setVisibility(View.GONE);
        }
    }

    /**
     * A signed-in user arriving on the bus is stored, and the going buttons are redrawn for them.
     */
    public void onEventMainThread(ServerUser user) {
        Log.d(TAGNAME, "Got server user sent to me: " + user.getEmailAddress());
        this.user = user;
        updateGoing();

    }

    /**
     * Logging out clears the stored user, so the buttons fall back to the login path.
     */
    public void onEventMainThread(UserLogout user) {
        this.user = null;
        updateGoing();
    }

    public void onEventMainThread(EventGoingSuccess goingSuccess) {
        updateGoing();

    }

    /**
     * These async handlers run on a background thread. Each one ignores its payload and rebuilds
     * the timeline from all the sticky feeds, so any feed update refreshes the whole merged list.
     */
    public void onEventAsync(final FaceBook fb) {
        mergeObjects();
    }

    public void onEventAsync(final TwitterHashtag tw) {
        mergeObjects();
    }

    public void onEventAsync(final TwitterHandle tw) {
        mergeObjects();
    }


    public void onEventAsync(final Instagram inst) {
        mergeObjects();
    }

    /**
     * Starting a video logs an analytics event and hides the sponsor drawer.
     */
    public void onEventMainThread(YoutubeVideoStarted yt) {
        FlurryAgent.logEvent("Watching the video on the Timeline screen");
        someDrawer.setVisibility(View.GONE);
    }

    /**
     * True only when the fragment's arguments contain "programmeFragment" set to true; with no
     * arguments it is false.
     */
    private boolean getProgrammeStatus() {
        return (getArguments() != null && getArguments().getBoolean("programmeFragment", false));
    }

    /**
     * Ignored in programme mode. It fills the views for the event, points the drawer at the
     * event's sponsors or hides it, and shows the tickets button for the first ticket URL when
     * there is one. It does not call mergeObjects itself.
     */
    public void onEventMainThread(SingleEvent event) {
        if (!getProgrammeStatus()) {
            Log.d("EventTimelineFragment", "Received timelineData: " + event.getUid());
            timelineData = event;
            updateWithEventData();

            if (event.getSponsors().size() > 0) {
                someDrawer.setSponsorsSource(SponsorSlidingDrawer.SponsorsSource.EVENT);
                someDrawer.init();
            } else
                someDrawer.setVisibility(View.GONE);
            if (event.getTicketUrls() != null && event.getTicketUrls().size() > 0) {
                btnTickets.setVisibility(View.VISIBLE);
                setTicketsBtn(event.getTheme().getPrimaryColour(), event.getTheme().getSecondaryColour(), event.getTheme().getTextColour(), event.getTicketUrls().get(0));
            } else
                btnTickets.setVisibility(View.GONE);
        }
    }


    /**
     * Ignored outside programme mode. It hides the time row, uses the series sponsors, and calls
     * mergeObjects directly, so this merge runs on the main thread rather than a background one.
     */
    public void onEventMainThread(Programme Programme) {
        if (getProgrammeStatus()) {
            Log.d("EventTimelineFragment", "Received timelineData: " + Programme.getUid());
            timelineData = Programme;
            event_time_holder.setVisibility(View.GONE);
            updateWithEventData();
            if (Programme.getSponsors().size() > 0) {
                someDrawer.setSponsorsSource(SponsorSlidingDrawer.SponsorsSource.SERIES);
                someDrawer.init();
            } else {

                someDrawer.setVisibility(View.GONE);
            }
            if (Programme.getTicketUrls() != null && Programme.getTicketUrls().size() > 0) {
                btnTickets.setVisibility(View.VISIBLE);
                setTicketsBtn(Programme.getTheme().getPrimaryColour(), Programme.getTheme().getSecondaryColour(), Programme.getTheme().getTextColour(), Programme.getTicketUrls().get(0));
            } else
                btnTickets.setVisibility(View.GONE);
            mergeObjects();
        }
    }

    /**
     * Colours the tickets button and makes a tap open ticketsUrl in WebViewActivity, passing the
     * theme colours through the bundle keys that the activity reads.
     */
    private void setTicketsBtn(final String primaryColor, String secondaryColor, final String textColor, final String ticketsUrl) {
        // An empty or null secondary colour falls back to a fixed default background; the text
        // colour is changed only when one is given.
        if (secondaryColor != null && !secondaryColor.equals(""))
            btnTickets.setBackgroundColor(Color.parseColor(secondaryColor));
        else
            btnTickets.setBackgroundColor(Color.parseColor("#8c0032"));
        if (textColor != null && !textColor.equals(""))
            btnTickets.setTextColor(Color.parseColor(textColor));
        btnTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url_link", ticketsUrl);
                bundle.putString("url_name", "Tickets");
                bundle.putString("primaryColor", primaryColor);
                bundle.putString("textColor", textColor);
                i.putExtras(bundle);
                getActivity().startActivity(i);
            }
        });
    }

    public void onEventMainThread(NetworkStatusChange nm) {
        if (timelineData != null) {

        }

    }

    /**
     * Returns the first day of the date's month at midnight in the default time zone. Two dates in
     * the same month give equal calendars, which lets mergeObjects detect a change of month.
     */
    private Calendar getMonthFromDate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.DATE, 1);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal;
    }

    /**
     * Runs a k-way merge over the sticky feeds, taking the newest head item on each round. It adds
     * a month header whenever the month changes and an ad or sponsor row at regular counts.
     * synchronized makes concurrent rebuilds from the async handlers run one at a time.
     */
    private synchronized void mergeObjects() {

        // Outside programme mode, a merge that runs before the SingleEvent handler can still find
        // the event through its sticky copy.
        if (timelineData == null && !getProgrammeStatus())
            timelineData = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        if (timelineData != null) {


            // Both tweet feeds are sorted in place first. The merge only compares the head of each
            // stream, so every stream must already be ordered newest first.
            TwitterHandle twitterHandle = EventBus.getDefault().getStickyEvent(TwitterHandle.class);
            if (twitterHandle != null) {
                twitterHandle.sortTweets();
            }
            TwitterHashtag twitterHashtagFeed = EventBus.getDefault().getStickyEvent(TwitterHashtag.class);
            if (twitterHashtagFeed != null) {
                twitterHashtagFeed.sortTweets();
            }
            Instagram instagramFeed = EventBus.getDefault().getStickyEvent(Instagram.class);
            FaceBook facebookFeed = EventBus.getDefault().getStickyEvent(FaceBook.class);

            final ArrayList<SocialItem> n_objects = new ArrayList<SocialItem>();


            ArrayList<ArrayList<? extends SocialItem>> allStreams = new ArrayList<ArrayList<? extends SocialItem>>();


            // The handle feed is itself the list of items, while the other feeds each contribute
            // their inner list, and only when that list is non-null.
            if (twitterHandle != null)
                allStreams.add(twitterHandle);
            if (twitterHashtagFeed != null && twitterHashtagFeed.getStatuses() != null)
                allStreams.add(twitterHashtagFeed.getStatuses());

            if (instagramFeed != null && instagramFeed.getData() != null)
                allStreams.add(instagramFeed.getData());
            if (facebookFeed != null && facebookFeed.getData() != null)
                allStreams.add(facebookFeed.getData());


            // One read cursor per stream, each starting at 0.
            int iteratorPointers[] = new int[allStreams.size()];

            ArrayList<Sponsors> sponsors = timelineData.getSponsorsWithAds();
            int sponsorCounter = 0;
            int monthsAdded = 0;
            int sponsorFrequency = 4;
            // Sponsors are shuffled on each rebuild, so the order of sponsor rows can change
            // between rebuilds.
            Collections.shuffle(sponsors);

            Calendar thisMonth = null;

            // Merge the streams newest first, inserting month headers and ads/sponsors
            while (iteratorPointers.length > 0) {
                SocialItem nextItem = null;
                int place = 0;

                for (int i = 0; i < allStreams.size(); i++) {
                    if (iteratorPointers[i] < allStreams.get(i).size()) {
                        SocialItem thisItem = allStreams.get(i).get(iteratorPointers[i]);
                        // The first available head is taken, and a dated head replaces an undated
                        // pick or an older dated one. Ties keep the earlier stream, and an undated
                        // item wins only when every remaining head is undated.
                        if (nextItem == null || (thisItem.getDate() != null && (nextItem.getDate() == null || thisItem.getDate().after(nextItem.getDate())))) {
                            nextItem = thisItem;
                            place = i;
                        }
                    }
                }

                // The cursor advances before the null check; when nothing was found it bumps
                // stream 0, which does no harm because the loop exits.
                iteratorPointers[place]++;

                if (nextItem == null)
                    break;

                // Undated items are consumed but never added, so they do not appear in the
                // timeline.
                if (nextItem.getDate() != null) {
                    Calendar nextMonth = getMonthFromDate(nextItem.getDate());
                    if (!nextMonth.equals(thisMonth)) {

                        String newMonthName = new SimpleDateFormat("MMMM yyyy").format(nextMonth.getTime());
                        // Month headers get stable ids of 1000 plus their count and the month name
                        // with its four-digit year, formatted in the default locale.
                        n_objects.add(new SocialMonth(newMonthName, new Date(nextMonth.getTimeInMillis()), 1000 + monthsAdded++));
                        thisMonth = nextMonth;
                    }
                    n_objects.add(nextItem);
                    // A row is inserted when the count of non-header rows is a multiple of 4. It
                    // is an ad when the admob_native string is non-empty, and otherwise the next
                    // sponsor. The inserted row counts too, so the first one follows four posts
                    // and each later one follows three: four posts make 4, the ad makes 5, and
                    // three more posts reach 8.
                    if (getResources().getString(R.string.admob_native).length() > 0 && (n_objects.size() - monthsAdded) % sponsorFrequency == 0) {
                        // An ad row carries only its ADMOB type, with null content and stable id
                        // 0.
                        n_objects.add(new SocialItem() {
                            @Override
                            public String getText() {
                                return null;
                            }

                            @Override
                            public String getImage() {
                                return null;
                            }

                            @Override
                            public ViewTypes getType() {
                                return ViewTypes.ADMOB;
                            }

                            @Override
                            public String getIcon() {
                                return null;
                            }

                            @Override
                            public long getStableId() {
                                return 0;
                            }

                            @Override
                            public Date getDate() {
                                return null;
                            }

                            @Override
                            public String getUrl() {
                                return null;
                            }

                            @Override
                            public String getHandle() {
                                return null;
                            }
                        });
                    } else if (sponsors.size() > 0 && (n_objects.size() - monthsAdded) % sponsorFrequency == 0) {

                        // Sponsors are taken in turn and the counter wraps to 0 after the last
                        // one, so they repeat as long as posts continue.
                        n_objects.add(sponsors.get(sponsorCounter++));
                        if (sponsorCounter >= sponsors.size())
                            sponsorCounter = 0;
                    }
                }

            }


            Activity activity = getActivity();
            // The adapter is changed on the UI thread, and the call runs at once when already
            // there, as it is from the Programme handler. If the fragment has no activity, the
            // merged list is dropped.
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TimelineListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).setObjects(n_objects);
                }
            });
        }

        return;
    }

    /**
     * Formats the event's start and end in the event's own time zone, using 24-hour or 12-hour
     * time to match the device setting. Only the start time is written.
     */
    private String durationStringForEvent(SingleEvent event) {

        // An unknown time zone id makes TimeZone.getTimeZone return GMT.
        TimeZone tz = TimeZone.getTimeZone(event.getTz());
        SimpleDateFormat writeDate = new SimpleDateFormat("dd MMMM yyyy");
        writeDate.setTimeZone(tz);


        SimpleDateFormat writeTime = new SimpleDateFormat("HH:mm");
        if (!DateFormat.is24HourFormat(getActivity())) {
            writeTime = new SimpleDateFormat("h:mma");
        }
        writeTime.setTimeZone(tz);
        String s;
        // With both ends on the same day the result is the full start date followed by the start
        // time. Otherwise it is a day range ending in the full end date and the start time: day 05
        // to day 07 of one month gives "05-07" followed by the month, year and time, while
        // different months also add the short month name to the start.
        if (sameDate(event.getOfficialStart(), event.getOfficialEnd(), tz, Calendar.DATE)) {

            s = writeDate.format(event.getOfficialStart()) + " " + writeTime.format(event.getOfficialStart());
        } else {
            SimpleDateFormat writeDate1;
            if (sameDate(event.getOfficialStart(), event.getOfficialEnd(), tz, Calendar.MONTH))
                writeDate1 = new SimpleDateFormat("dd");
            else
                writeDate1 = new SimpleDateFormat("dd MMM");
            writeDate1.setTimeZone(tz);
            s = writeDate1.format(event.getOfficialStart())
                    + "-" + writeDate.format(event.getOfficialEnd()) + " " + writeTime.format(event.getOfficialStart());

        }
        return s;
    }

    /**
     * Returns true when both dates, viewed in tz, have the same year and the same value for the
     * given Calendar field.
     */
    private boolean sameDate(Date d1, Date d2, TimeZone tz, int precision) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        // setTimeZone keeps the instant set by setTime and recomputes the fields in tz, so the
        // comparison uses the event's local calendar.
        cal1.setTimeZone(tz);
        cal2.setTime(d2);
        cal2.setTimeZone(tz);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(precision) == cal2.get(precision);
    }

    /**
     * Supplies the links grid: each cell shows a link's favicon and name, and a tap opens the link
     * in WebViewActivity with the theme colours.
     */
    private class CustomGridLinksAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<NamedLinks> named_links;
        private String primaryColor;
        private String textColor;

        public CustomGridLinksAdapter(Context context, ArrayList<NamedLinks> namedLinks, String primaryColor, String textColor) {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            named_links = namedLinks;
            this.primaryColor = primaryColor;
            this.textColor = textColor;
        }

        @Override
        public int getCount() {
            return named_links.size();
        }

        @Override
        public Object getItem(int i) {
            return named_links.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LinearLayout result;

            // A recycled cell is reused as it is; only a new cell is inflated.
            if (view != null) {
                result = (LinearLayout) view;
            } else {
                result = (LinearLayout) inflater.inflate(R.layout.fragment_timeline_grid_links_item, null);
            }

            TextView text = (TextView) result.findViewById(R.id.artist_list_item_links_text);
            ImageView image = (ImageView) result.findViewById(R.id.artist_list_item_links_image);
            String iconUri = Utils.getFavIcon(named_links.get(i).getLink());
            // Icons whose URI does not start with "drawable" get 5 dp of padding, and local
            // drawables get none. At density 2.0 that is 10 px, and at 1.5 it is 7.5, which the
            // int cast truncates to 7.
            if (iconUri.indexOf("drawable") != 0) {
                final float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (5 * scale);
                image.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            } else
                image.setPadding(0, 0, 0, 0);
            text.setText(named_links.get(i).getName());
            CustomImageWrapper.displayImage(iconUri, image);
            // The link and name are captured per position, and the click listener is replaced on
            // every getView, so a recycled cell always opens the link it currently shows.
            final String url = named_links.get(i).getLink();
            final String name = named_links.get(i).getName();
            Log.d("EventTimelineFragm", i + " " + name + " Displaying image from: " + iconUri);
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.callUrl(getActivity(), url, name, primaryColor, textColor);
                }
            });
            return result;
        }
    }
}
