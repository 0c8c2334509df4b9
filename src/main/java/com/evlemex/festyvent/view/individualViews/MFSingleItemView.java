/*
 * Builds one My Festival entry from an MFSingleItem. The entry has a colored location header, a
 * weekday/time label, a share button and a container of child views. A lineup yields either one
 * performance card or one card per artist, each followed by a SoundCloud player when the artist
 * has a URL. Stored images add a gallery and hide the share button. The share popup posts the
 * whole item as a sticky event, then opens MyEventGoingShare with an smType extra naming the
 * chosen network.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Artists;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.myFestival.MFSingleItem;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.view.myEvents.MyEventGoingShare;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MFSingleItemView extends LinearLayout {
    private SingleEvent event;
    private Lineup lineup;
    private Performances performance;
    private LocationTopBoxView locationTopBox;
    private TextView topBoxHour;
    private Button share;
    private LinearLayout container;

    public MFSingleItemView(Context context) {
        super(context);
        init();
    }

    public MFSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MFSingleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_festival_single_item, this);

        //get views

        locationTopBox = (LocationTopBoxView)findViewById(R.id.my_festival_item_top_location_box);
        topBoxHour = (TextView)findViewById(R.id.my_festival_item_hour);
        share = (Button)findViewById(R.id.my_festival_share_button);

        container = (LinearLayout)findViewById(R.id.my_festival_container);
    }

    /**
     * Without a lineup the header keeps the fallback text R.string.my_photos on black. With a
     * lineup, the area's name and colour replace them.
     */
    public void setModel(final MFSingleItem item) {
        this.event = item.getEvent();
        this.lineup = item.getLineup();

        String color ="#000000";
        String text = getContext().getString(R.string.my_photos);
        // Share is made visible on every bind and hidden again further down only when the item has
        // images.
        share.setVisibility(VISIBLE);

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, so its menu listener always sees the item from
                // this bind.
                final ShareMyEventPopUp popupMenu = new ShareMyEventPopUp(getContext(), share, false);
                final ArrayList<String> imgsList = new ArrayList<String>();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The item is posted sticky before any activity starts, so
                        // MyEventGoingShare can read it from the bus. This happens even for a menu
                        // id not matched below.
                        EventBus.getDefault().postSticky(item);

                        // smType is 1 for Twitter, 2 for Facebook and 3 for Messenger.
                        switch (menuItem.getItemId()) {
                            case R.id.menu_my_event_share_twitter:
                                Intent x = new Intent(getContext(), MyEventGoingShare.class);
                                x.putExtra("smType", 1);

                                getContext().startActivity(x);
                                break;
                            case R.id.menu_my_event_share_facebook:


                                Intent intent = new Intent(getContext(), MyEventGoingShare.class);
                                intent.putExtra("smType", 2);

                                getContext().startActivity(intent);
                                break;
                            case R.id.menu_my_event_share_messenger:
                                Intent y = new Intent(getContext(), MyEventGoingShare.class);
                                y.putExtra("smType", 3);

                                getContext().startActivity(y);

                                break;
                        }

                        // Returns true for every menu item, marking the click handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Clearing first keeps a second bind from stacking views. It also means the child-count
        // check below always passes, so only the lineup decides.
        container.removeAllViews();

        //check if the we have a lineup entry and if children exist
        if(lineup != null && container.getChildCount() == 0) {

            //get the performance fropm the lineup
            performance = event.getPerformanceForLineup(lineup);
            Areas area = event.getAreaForLineup(lineup);
            //get the area name and colour
            text = area.getName();
            color = area.getColour();

            //see if the performance has any artists
            List<Artists> lsArtists = performance.getArtists();
            //if none then grab the performance from the lineup entry
            if (lsArtists.size() == 0) {

                MyFestivalEventView performanceView = new MyFestivalEventView (getContext());
                performanceView.setModel(performance, area.getColour());
                container.addView(performanceView);

                //otherwise display the artists
            } else {
                //loop through all artists
                for (Artists artists : lsArtists) {

                    //display artist
                    MyFestivalEventView view = new MyFestivalEventView(getContext());
                    view.setModel(artists.getArtist(), area.getColour());
                    container.addView(view);

                    if (artists.getArtist().getSoundcloudUrl()!=null) {
                        MyFestivalSoundCloud myFestivalSoundCloud = new MyFestivalSoundCloud(getContext());
                        // The player is added to the container before its URL and fixed height are
                        // set.
                        container.addView(myFestivalSoundCloud);
                        myFestivalSoundCloud.setUrlFixedHeight(artists.getArtist().getSoundcloudUrl());
                    }


                }

            }

        }
        //set views
        setTopBoxText(text);
        locationTopBox.setBackgroundColor(color);


        ArrayList<Images> images = item.getLsImages();
        // Images turn the entry into a photo entry: share is hidden and the gallery is added after
        // any lineup views.
        if (images != null && images.size() > 0) {
            share.setVisibility(INVISIBLE);

            MyFestivalGalleryView myFestivalGalleryView = new MyFestivalGalleryView(getContext());
            myFestivalGalleryView.setGallery(images);
            container.addView(myFestivalGalleryView);

        }

        //time
        Calendar c = Calendar.getInstance();
        c.setTime(item.getDate());
        // The pattern gives a short weekday and day, then the hour in bold: 24-hour devices see
        // something like Sat 05 then 21:30, and 12-hour devices see 9:30PM.
        SimpleDateFormat spf=new SimpleDateFormat("EE dd'\n<b>'HH:mm'</b>'");
        if(!DateFormat.is24HourFormat(getContext()))spf=new SimpleDateFormat("EE dd'\n<b>'h:mma'</b>'");


        //hide the hour when payment is blocked for the area
        if(event.getAreaForLineup(item.getLineup()) != null && Utils.isPaymentBlocked(event.getAreaForLineup(item.getLineup()))) {
            // When payment is blocked for the area, the bold part is empty, so only the weekday
            // and day remain.
            spf = new SimpleDateFormat("EE dd'\n<b></b>'");
        }


        // Time is formatted in the event's zone, not the device's. getTz must be a zone id, and
        // TimeZone falls back to GMT for an id it does not know.
        spf.setTimeZone(TimeZone.getTimeZone(event.getTz()));
        String timePost = spf.format(c.getTime());
        topBoxHour.setText(Html.fromHtml(timePost));
        // HIDE_DATE_TIME hides the whole label. INVISIBLE keeps its space, so the layout does not
        // shift.
        if(event.getAreaForLineup(item.getLineup()) != null && event.getAreaForLineup(item.getLineup()).getHideMode() == Areas.HideMode.HIDE_DATE_TIME) {
            topBoxHour.setVisibility(INVISIBLE);
        } else {
            topBoxHour.setVisibility(VISIBLE);
        }


    }

    public void setTopBoxText(String text) {
        locationTopBox.setText(text);
    }
}
