/*
 * Draws one event of a programme as a calendar row. The row shows the start date split into
 * weekday, day and month, plus the title, a markdown short description, a sponsor grid, a padlock
 * for locked events, tickets and profile buttons, and a going toggle. setModel picks the event at
 * the given position from the programme, fills the views and then calls refreshUserData.
 * refreshUserData sets the tickets button and the going icon and its tap action from the sticky
 * ServerUser on the default EventBus. Tickets and profile taps go to the registered
 * OnCalendarClickListener with the stored position. Going taps post EventGoing or EventNotGoing on
 * the bus, or open the login or locked-event screen.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.ImageGridAdapter;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.view.root.LockedEventActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import in.uncod.android.bypass.Bypass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemCalendarView extends LinearLayout implements View.OnClickListener{

    private TextView tvDateDayOfWeek;
    private TextView tvDateDay;
    private TextView tvDateMonth;
    private TextView tvEventTitle;
    private TextView tvEventDesc;
    private StaticGridView sponsosrsHolder;
    private LinearLayout container;
    private LinearLayout dateHolder;
    private ImageGridAdapter gridAdapter;
    private Bypass bypass;
    private ImageView padlock;
    private ImageView btnGoing;
    private Button btnTickets;
    private Button btnProfile;
    /**
     * Index into model.getEvents() saved by setModel; onClick reports it back to the listener.
     */
    private int position;

    /**
     * Construction context, kept so the click handlers can load drawables and start activities.
     */
    private Context context;
    private Programme model;

    public ItemCalendarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ItemCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ItemCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Every constructor runs this, so all child fields are set before setModel. The single Bypass
     * instance is reused for each markdown conversion.
     */
    private void init() {
        inflate(getContext(), R.layout.item_calendar_view, this);
        container = (LinearLayout) findViewById(R.id.item_calendar_container);
        tvDateDayOfWeek = (TextView) findViewById(R.id.item_calendar_date_day_name);
        tvDateDay = (TextView) findViewById(R.id.item_calendar_date_day_number);
        tvDateMonth = (TextView) findViewById(R.id.item_calendar_date_month);
        dateHolder = (LinearLayout) findViewById(R.id.item_calendar_date_holder);
        tvEventTitle = (TextView) findViewById(R.id.item_calendar_event_name);
        btnGoing = (ImageView) findViewById(R.id.item_calendar_going_image);
        tvEventDesc = (TextView) findViewById(R.id.item_calendar_markdown_view);
        sponsosrsHolder = (StaticGridView) findViewById(R.id.item_calendar_sponsors);
        btnTickets = (Button) findViewById(R.id.item_calendar_tickets_btn);
        btnProfile = (Button) findViewById(R.id.item_calendar_profile_btn);
        padlock = (ImageView) findViewById(R.id.item_calendar_padlock);
        bypass = new Bypass();

    }

    /**
     * position must be a valid index into model.getEvents(), or get throws. The view can be bound
     * again with another model because every visible state is set here.
     */
    public void setModel(final Programme model, final int position) {
        this.model = model;
        this.position = position;
        final ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
        final Events event = model.getEvents().get(position);

        //set padlock icon
        setPadlockIcon();

        // The pattern gives four comma-separated parts: weekday, month, two-digit day and year, in
        // the default locale. For a Saturday in July, part 0 becomes SAT, part 2 stays zero-padded
        // such as 05, and part 1 becomes JUL. Both names must have at least three letters for
        // substring(0,3).
        DateFormat df = new SimpleDateFormat("EEEE,MMMM,dd,yyyy");

        //get date to format with our format
        String [] subDateArray = df.format(event.getOfficialStart()).split(",");
        tvDateDayOfWeek.setText(subDateArray[0].substring(0,3).toUpperCase());
        tvDateDay.setText(subDateArray[2]);
        tvDateMonth.setText(subDateArray[1].substring(0, 3).toUpperCase());
        tvEventTitle.setText(event.getName());

        //setup sponsors/ promoters list
        gridAdapter = new ImageGridAdapter(getContext(), model.getSponsors());
        sponsosrsHolder.setAdapter(gridAdapter);

        //markdown parser
        CharSequence markdownDecoded = bypass.markdownToSpannable(event.getShortDescription());
        tvEventDesc.setText(markdownDecoded);
        tvEventDesc.setMovementMethod(LinkMovementMethod.getInstance());

        //check if it is a locked event
        if (event.isLockedEvent()) {
            padlock.setVisibility(View.VISIBLE);
        } else {
            padlock.setVisibility(View.INVISIBLE);
        }

        //set ticket button onClick
        btnProfile.setOnClickListener(this);
        // Both buttons share this view's onClick, which tells them apart by view id.
        btnTickets.setOnClickListener(this);

        //figure out if to display going button (event is finished or if going or not going)
        if(event.getOfficialEnd() != null && event.getOfficialEnd().before(new Date())){
            btnGoing.setVisibility(View.INVISIBLE);
        }
        // refreshUserData is public, so callers can redraw ticket and going state after the user
        // changes without calling setModel again.
        refreshUserData(event);
    }

    //setOnClickListener encapsulator
    public void setOnCalendarViewListener(OnCalendarClickListener l){
        // With no listener set, onClick drops tickets and profile taps.
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        if(mListener != null){
            switch (v.getId()){
                case R.id.item_calendar_tickets_btn:
                    // Only TICKETS and PROFILE are sent from here; GOING is handled through the
                    // bus instead.
                    mListener.onClick(CalendarViewAction.TICKETS, position);
                    break;
                case R.id.item_calendar_profile_btn:
                    mListener.onClick(CalendarViewAction.PROFILE, position);
                    break;
                default:

                    break;
            }
        }
    }

    //check if user is going/ not going, logged in or not
    public void refreshUserData(final Events event) {

        // The sticky user is read again on each call, so the view reflects the latest ServerUser
        // posted to the bus. A null user means nobody is logged in.
        final ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

        // The tickets button shows only when the event has at least one ticket URL. getTicketUrls
        // must not be null.
        if (event.getTicketUrls().size() > 0){
            btnTickets.setVisibility(View.VISIBLE);
        }else{
            btnTickets.setVisibility(View.INVISIBLE);
        }

        //user exists and is going to this event... offer to cancel going
        if(user != null){
            if(user.isAttending(event)){

                //if the event is passed and user is going to it, then just display finished
                if(event.getOfficialEnd() != null && !event.getOfficialEnd().after(new Date())) {
                    btnGoing.setVisibility(View.VISIBLE);
                    btnGoing.setImageDrawable(context.getResources().getDrawable(R.drawable.event_visited));
                    btnGoing.setEnabled(false);
                } else {
                    btnGoing.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_odark));
                }

                // For an attending user, a tap posts EventNotGoing; a subscriber elsewhere on the
                // bus handles the cancel.
                btnGoing.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EventNotGoing(event));
                    }
                });

                //user exist and is not going to this event... offer to call going to this event
            } else {

                btnGoing.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));

                btnGoing.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The user is read again at tap time rather than taken from the bind, so a
                        // user who logged out meanwhile is sent to login.
                        final ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

                        if(user != null){
                            // A locked event opens LockedEventActivity with its id, name and
                            // thumbnail instead of posting EventGoing directly.
                            if (event.isLockedEvent()) {
                                Intent intent = new Intent(context, LockedEventActivity.class);
                                intent.putExtra("event_id", event.getUid());
                                intent.putExtra("event_name", event.getName());
                                intent.putExtra("event_thumbnail_image", event.getThumbnailImage());
                                context.startActivity(intent);
                            } else {
                                EventBus.getDefault().post(new EventGoing(event));
                                // Each going tap also logs an analytics event named after the
                                // event.
                                FlurryAgent.logEvent("Going to " + event.getName());
                            }
                        } else {
                            Intent intent = new Intent(context, LoginUserActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            //user does not exist.. plain going button redirecting you to login view.
        } else {

            // With no logged-in user, the icon is the gray not-going one and any tap opens the
            // login screen.
            btnGoing.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));

            btnGoing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginUserActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    //set padlock image tinted white
    private void setPadlockIcon() {
        Drawable imagePadlock = getResources().getDrawable(R.drawable.icon_restricted);
        // SRC_ATOP paints white only where the icon has pixels, so the padlock keeps its shape and
        // turns white.
        imagePadlock.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        padlock.setImageDrawable(imagePadlock);
    }


    //item interface events declaration
    private OnCalendarClickListener mListener;

    /**
     * Receives which button was tapped and the row position that setModel stored.
     */
    public interface OnCalendarClickListener {
        void onClick(CalendarViewAction action, int position);
    }

    /**
     * onClick only ever sends TICKETS and PROFILE; GOING is never emitted in this class.
     */
    public enum CalendarViewAction{
        TICKETS,
        PROFILE,
        GOING
    }

}
