/*
 * One list row for a performer, bound either to an Artist or to a Lineup in an Areas, showing a
 * name, an image and a "going" icon. Both setItem variants fill the views and then call
 * refreshUserData. refreshUserData reads the sticky SingleEvent and ServerUser from the EventBus
 * to pick the icon's drawable and, for a lineup, what tapping the icon does. The artist, lineup
 * and area fields are kept between binds, and refreshUserData takes the artist branch whenever an
 * artist has been set and the event has lineups for it. For a lineup, a tap posts LineupGoing or
 * LineupNotGoing, asks for calendar permissions, or opens the login screen for a signed-out user.
 */
package com.evlemex.festyvent.view.event.listviewItems;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.LineupNotGoing;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.evlemex.festyvent.view.event.dialogs.PerformerDialog;
import com.evlemex.festyvent.view.user.LoginUserActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PerformerItemView extends RelativeLayout{

    private ImageView mIm;
    private RelativeLayout mHolder;
    private Text mItemTitle;
    private ImageView mItemBgn;
    private Areas area;
    private Lineup lineup;
    private Artist artist;
    private Context context;

    private Text mHourIndicator;
    private RelativeLayout mStageIndicator;

    /**
     * These icon drawables are loaded once per view. The white one is mutated before tinting, so
     * its colour filter does not spread to other drawables sharing the same resource state.
     */
    Drawable imageDrawableOcean;
    Drawable imageDrawableGrey;
    Drawable imageDrawable;
    /**
     * The dialog last opened from this row is kept so refreshUserData can refresh its list as
     * well.
     */
    PerformerDialog pd;

    /**
     * Request code passed to requestPermissions; the permission result comes back to the
     * activity's onRequestPermissionsResult with this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALENDAR = 3;

    public PerformerItemView(Context c)
    {
        this(c, null);
    }

    public PerformerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout into this view itself (attachToRoot true), so the lookups in
     * setupChildren find the children of that layout.
     */
    public PerformerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.fragment_event_location_list_item, this, true);
        setupChildren(context);
    }

    /**
     * The root of the wrapper layout must be a PerformerItemView or the cast throws
     * ClassCastException. Passing the parent with attach false gives the right layout params
     * without adding the view to the parent.
     */
    public static PerformerItemView inflate(ViewGroup parent)
    {
        PerformerItemView itemView = (PerformerItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_performers_list_item_wrapper, parent, false);
        return itemView;
    }

    private void setupChildren(Context context)
    {
        mItemBgn = (ImageView)findViewById(R.id.locations_list_item_image);
        mItemTitle = (Text)findViewById(R.id.locations_list_item_title);
        mHolder = (RelativeLayout)findViewById(R.id.locations_list_item_image_holder);
        mIm = (ImageView) findViewById(R.id.locations_list_item_going);
        mHourIndicator = (Text) findViewById(R.id.locations_list_item_hour);
        mStageIndicator = (RelativeLayout) findViewById(R.id.locations_list_item_stage_wrapper);
        imageDrawable = getResources().getDrawable(R.drawable.event_going_white);
        imageDrawableOcean = context.getResources().getDrawable(R.drawable.event_going_odark);
        imageDrawableGrey = context.getResources().getDrawable(R.drawable.event_going_gray);

        this.context = context;
    }

    public void setItem(Artist arin)
    {
        this.artist = arin;

        mItemTitle.setText(artist.getName());
        mItemTitle.makeBold();

        Images bgn = artist.getImage("ARTIST_CELL");
        // The old image is cleared first, so an earlier performer's picture does not stay visible
        // while the new one loads or when this artist has no ARTIST_CELL image.
        mItemBgn.setImageDrawable(null);

        if(bgn != null)
        {
            CustomImageWrapper.displayImage(bgn.getUri(), mItemBgn);
        }

        // Artist rows show neither a time nor a stage.
        mHourIndicator.setVisibility(View.GONE);
        mStageIndicator.setVisibility(View.GONE);

        mIm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog is stored in pd, so later calls to refreshUserData also refresh
                // it.
                pd = new PerformerDialog(context,artist);
                pd.show();
            }
        });

        mHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PerformanceViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("performer_id", artist.getId());
                context.startActivity(intent);
            }
        });

        refreshUserData();
    }

    public void setItem(Lineup lineup, Areas area)
    {
        this.lineup = lineup;
        this.area = area;
        // Requires a sticky SingleEvent that holds a performance for this lineup; both are
        // dereferenced without a null check.
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        final Performances performance = event.getPerformanceForLineup(lineup);
        mItemTitle.setText(performance.getName());
        mItemTitle.makeBold();

        Images bgn = performance.getArtistCellImage();
        mItemBgn.setImageDrawable(null);

        if(bgn != null)
        {
            CustomImageWrapper.displayImage(bgn.getUri(), mItemBgn);
        }
        else
        {
            mItemBgn.setImageBitmap(null);
        }

        // The time is shown only when the area does not hide times and Utils.isPaymentBlocked
        // returns false for it.
        if(!area.hideTimes() && !Utils.isPaymentBlocked(area))
        {
            mHourIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
            mHourIndicator.setVisibility(View.GONE);
        }
        mHourIndicator.makeBold();


        // Converts the lineup's HH:mm hour to the device's clock style. For example, "21:05" is
        // shown as "21:05" at 18sp on a 24-hour device and as "9:05PM" at 12sp otherwise, with the
        // AM/PM text taken from the default locale. If parsing fails, the stack trace is printed
        // and the previous text stays.
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mma");
            Date _24HourDt = _24HourSDF.parse(lineup.getLocalHour()); // getLocalHour IS => HH:MM

            if(!DateFormat.is24HourFormat(getContext()))
            {
                mHourIndicator.setText(_12HourSDF.format(_24HourDt));
                mHourIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            } else {
                mHourIndicator.setText(_24HourSDF.format(_24HourDt));
                mHourIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PerformanceItem", "Setting hour indicator to: " + lineup.getLocalWeekDate()+" "+lineup.getLocalHour());
        Log.d("PerformanceItem", "Setting area name to: " + area.getName());

        // The stage wrapper is hidden in both binding modes.
        mStageIndicator.setVisibility(View.GONE);

        mHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PerformanceViewActivity.class);
                // Unlike artist mode, this passes the performance id under "performance_id" and
                // sets no NEW_TASK flag.
                intent.putExtra("performance_id", performance.getId());
                context.startActivity(intent);
            }
        });

        refreshUserData();
    }

    public void refreshUserData()
    {
        // Either sticky event may be null; a null user leads to the grey icon in both branches.
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);


        // Refreshes the dialog last opened from this row, even if it has since been dismissed.
        if(pd != null)
        {
            pd.refreshUser();
        }
        if(artist !=null && event != null && event.getLineupsForArtist(artist) != null)
        {
            // Collects the lineups of this artist that the user attends, then looks up the areas
            // they take place in.
            ArrayList<Lineup> attendingLineups = new ArrayList<>();
            for(Lineup l: event.getLineupsForArtist(artist))
            {
                if(user != null && user.isAttendingLineup(l))
                {
                    attendingLineups.add(l);
                }
            }
            ArrayList<Areas> attendingAreas = event.getAreaForLineups(attendingLineups);


            if(user !=null)
            {
                // With exactly one attended area that has a colour, the white icon is tinted with
                // that colour on a white background. Several areas give the dark icon; no area or
                // no colour gives grey. A signed-out user also gets the grey icon.
                if(attendingAreas.size() == 1 && attendingAreas.get(0).getColour() != null && attendingAreas.get(0).getColour().length() > 0)
                {
                    // A MULTIPLY filter over the white icon paints it in the area's colour.
                    // Color.parseColor accepts forms such as "#FF8800" and throws
                    // IllegalArgumentException for anything else.
                    imageDrawable.mutate().setColorFilter(Color.parseColor(attendingAreas.get(0).getColour()), PorterDuff.Mode.MULTIPLY);
                    mIm.setImageDrawable(imageDrawable);
                    mIm.setBackgroundColor(Color.WHITE);
                }
                else if(attendingAreas.size() > 1)
                {
                    // Attending in several areas gives the dark icon. In artist mode the icon's
                    // click still opens the dialog set in setItem.
                    mIm.setImageDrawable(imageDrawableOcean);
                }
                else
                {

                    mIm.setImageDrawable(imageDrawableGrey);
                }


            }
            else
            {
                mIm.setImageDrawable(imageDrawableGrey);
            }
        }
        else if(lineup != null)
        {


            if(user !=null)
            {
                if(user.isAttendingLineup(lineup))
                {
                    // This local drawable hides the field of the same name, and a fresh one is
                    // loaded on each refresh.
                    Drawable imageDrawable = context.getResources().getDrawable(R.drawable.event_going_white);

                    try
                    {
                        // parseColor throws a RuntimeException on a null or malformed area colour,
                        // and the catch then falls back to the dark icon.
                        imageDrawable.mutate().setColorFilter(Color.parseColor(area.getColour()), PorterDuff.Mode.MULTIPLY);
                        mIm.setImageDrawable(imageDrawable);
                    }
                    catch(RuntimeException e) {
                        mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_odark));

                    }
                    mIm.setBackgroundColor(Color.WHITE);

                    mIm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This view changes the icon only in refreshUserData, so the tap
                            // itself only posts the event with the lineup and the event.
                            EventBus.getDefault().post(new LineupNotGoing(lineup,event));
                        }
                    });
                }
                else
                {
                    mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
                    mIm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Permissions are requested only when both READ_CALENDAR and
                            // WRITE_CALENDAR are denied; if either is granted, LineupGoing is
                            // posted at once. Before the request, the lineup is posted sticky, so
                            // it stays available to whatever handles the permission result. The
                            // cast requires the context to be an Activity.
                            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                            {
                                EventBus.getDefault().postSticky(lineup);
                                // Below API 23 no request is made, so the sticky post is all that
                                // happens.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR} , MY_PERMISSIONS_REQUEST_CALENDAR);
                                }
                            }
                            else
                            {
                                EventBus.getDefault().post(new LineupGoing(lineup, event));
                            }

                        }
                    });
                }
            }
            else
            {
                // A signed-out user gets the grey icon, and tapping it opens LoginUserActivity.
                mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
                mIm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LoginUserActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
