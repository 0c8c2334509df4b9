/*
 * Lists every performance of one artist at the current event for a dialog, grouped under month
 * headings. The constructor reads the event and the user from the bus's sticky store and sorts the
 * artist's lineups by start time. It then flattens them into one list of month strings and Lineup
 * objects, which getView renders as heading rows or performance rows. Each performance row shows
 * its time, stage, image and a going toggle. Depending on the user's state, a click on the toggle
 * posts LineupGoing or LineupNotGoing, asks for calendar permissions or opens login. refreshUser
 * reloads the sticky user and redraws the rows so the toggles follow the current user.
 */
package com.evlemex.festyvent.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.ChangeEventTab;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.LineupNotGoing;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PerformersPerformancesListAdapter extends BaseAdapter {

    private String TAGNAME = "PerformersPerformancesListAdapter";
    private Context context;
    private ArrayList<Lineup> lineups;
    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ServerUser user;
    private SingleEvent event;
    /**
     * The dialog hosting this list; clicks on a stage icon dismiss it after switching the event
     * tab.
     */
    private Dialog owner;
    /**
     * Flattened rows in which String entries are month headings and Lineup entries are
     * performances; getCount and getView index into this list.
     */
    private ArrayList<Object> allObjects = new ArrayList<Object>();
    private static final int MY_PERMISSIONS_REQUEST_CALENDAR = 3;

    public PerformersPerformancesListAdapter(Context context, Artist artist, Dialog owner) {
        this.context = context;
        this.owner = owner;
        // A sticky SingleEvent must already be posted before this adapter is built, because the
        // event is used at once to find the artist's lineups.
        this.event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        this.lineups = event.getLineupsForArtist(artist);
        // Sorting by official start keeps each month's lineups next to each other, which lets the
        // pass below add a heading only when the month changes.
        Collections.sort(this.lineups, new Comparator<Lineup>() {
            @Override
            public int compare(Lineup l1, Lineup l2) {
                return l1.getOfficialStart().compareTo(l2.getOfficialStart());
            }
        });
        String month = null;
        // Adds a heading whenever the month differs from the previous lineup's; e.g. lineups in
        // Jun, Jun and Jul give ["Jun", L1, L2, "Jul", L3].
        for (Lineup l : this.lineups) {
            if (month == null || !month.equals(l.getLocalMonth())) {
                month = l.getLocalMonth();
                this.allObjects.add(month);
            }
            this.allObjects.add(l);
        }
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Null when no user is signed in; getView then shows the toggle that opens login.
        this.user = EventBus.getDefault().getStickyEvent(ServerUser.class);
    }

    @Override
    public int getCount() {
        return allObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout result;
        Object thisObject = allObjects.get(position);
        // A new row is inflated on every call and convertView is not reused, so heading and
        // performance layouts never get mixed up.
        if (thisObject instanceof String) {
            // This is a MONTH REPRESENTATION
            String thisMonth = (String) thisObject;

            result = (LinearLayout) inflater.inflate(R.layout.fragment_event_location_list_month, null);
            Text item_title = (Text) result.findViewById(R.id.locations_list_item_month_string);
            item_title.setText(thisMonth);
            item_title.makeBold();
        } else {
            result = (LinearLayout) inflater.inflate(R.layout.fragment_event_location_list_item, null);
            final ImageView item_bgn = (ImageView) result.findViewById(R.id.locations_list_item_image);
            Text item_title = (Text) result.findViewById(R.id.locations_list_item_title);
            item_title.makeBold();
            Text item_hour = (Text) result.findViewById(R.id.locations_list_item_hour);
            AutoResizeTextView item_stage = (AutoResizeTextView) result.findViewById(R.id.locations_list_item_stage);
            ImageView item_stage_iv = (ImageView) result.findViewById(R.id.locations_list_item_stage_image);
            RelativeLayout item_stage_wrapper = (RelativeLayout) result.findViewById(R.id.locations_list_item_stage_wrapper);
            item_stage_wrapper.setVisibility(View.VISIBLE);
            final ImageView item_going = (ImageView) result.findViewById(R.id.locations_list_item_going);

            final Lineup lineup = (Lineup) thisObject;
            Areas area = event.getAreaForLineup(lineup);
            // Times are shown only when the area neither hides them nor is blocked by payment;
            // otherwise the row shows only the week date.
            if (!area.hideTimes() && !Utils.isPaymentBlocked(area)) {
                try{
                    // getLocalHour is parsed as 24-hour text and reformatted for the device
                    // setting. For example, "21:30" becomes "9:30PM" at 12sp on a 12-hour device
                    // in an English locale, and stays "21:30" at 14sp otherwise. A parse failure
                    // is printed and leaves the hour view as inflated.
                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mma");
                    Date _24HourDt = _24HourSDF.parse(lineup.getLocalHour());
                    if (!DateFormat.is24HourFormat(context)) {
                        item_hour.setText(Html.fromHtml(lineup.getLocalWeekDate() + "<br/><b> " + _12HourSDF.format(_24HourDt) + "</b>"));
                        item_hour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        item_hour.setText(Html.fromHtml(lineup.getLocalWeekDate() + "<br/><b> " + _24HourSDF.format(_24HourDt) + "</b>"));
                        item_hour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                item_hour.setText(Html.fromHtml(lineup.getLocalWeekDate()));
            }

            final Performances current = lineup.getPerformance();
            // There are three toggle states. Attending shows a tinted icon whose click un-attends.
            // Signed in but not attending shows a gray icon whose click attends. With no user, the
            // gray icon's click opens login.
            if (this.user != null) {
                if (this.user.isAttendingLineup(lineup)) {
                    // With an area colour, the white icon is tinted by MULTIPLY on a mutated
                    // drawable, so other drawables loaded from the same resource stay untinted.
                    if(event.getAreaForLineup(lineup).getColour() != null && event.getAreaForLineup(lineup).getColour().length() > 0) {
                        Drawable imageDrawable = context.getResources().getDrawable(R.drawable.event_going_white);
                        imageDrawable.mutate().setColorFilter(Color.parseColor(event.getAreaForLineup(lineup).getColour()), PorterDuff.Mode.MULTIPLY);
                        item_going.setImageDrawable(imageDrawable);
                        item_going.setBackgroundColor(Color.WHITE);
                    } else {
                        Drawable imageDrawable = context.getResources().getDrawable(R.drawable.event_going_odark);
                        item_going.setImageDrawable(imageDrawable);
                    }
                    item_going.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new LineupNotGoing(lineup, event));
                        }
                    });
                } else {
                    item_going.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
                    item_going.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Permissions are requested only when both calendar permissions are
                            // denied; if either one is granted, LineupGoing is posted directly.
                            if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.READ_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.WRITE_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // Calendar permissions are missing: keep the lineup
                                // as a sticky event and request the permissions.
                                EventBus.getDefault().postSticky(lineup);

                                // Runtime permission requests exist from API 23. The cast requires
                                // the adapter's context to be an Activity, and the result reaches
                                // that activity's permission callback with request code 3.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    ActivityCompat.requestPermissions((Activity) context,
                                            new String[]{Manifest.permission.READ_CALENDAR,
                                                    Manifest.permission.WRITE_CALENDAR},
                                            MY_PERMISSIONS_REQUEST_CALENDAR);
                                }
                            } else {
                                EventBus.getDefault().post(new LineupGoing(lineup, event));
                            }
                        }
                    });
                }
            } else {
                item_going.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
                item_going.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LoginUserActivity.class);
                        context.startActivity(intent);
                    }
                });
            }

            item_title.setText(current.getName());

            // Because && binds tighter than ||, the stage name shows when times are visible and
            // payment is not blocked, or whenever the hide mode is not COMPLETELY. The restricted
            // icon appears only when times are hidden or blocked and the mode is COMPLETELY.
            if (!area.hideTimes() && !Utils.isPaymentBlocked(area) || area.getHideMode() != Areas.HideMode.COMPLETELY) {
                item_stage.setVisibility(View.VISIBLE);
                item_stage_iv.setVisibility(View.INVISIBLE);
                item_stage.setText(area.getName());
                // Requires the area colour to be a parseable color string; Color.parseColor throws
                // IllegalArgumentException otherwise.
                item_stage.setTextColor(Color.parseColor(area.getColour()));
            } else {
                item_stage_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_restricted));
                item_stage.setVisibility(View.INVISIBLE);
                item_stage_iv.setVisibility(View.VISIBLE);
                if (Utils.isPaymentBlocked(area)) {
                    item_stage_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For payment-blocked areas, the paymentsPopupShown preference is
                            // reset to false before the switch to the TIMES tab. The owning dialog
                            // is then dismissed.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("paymentsPopupShown", false).apply();
                            EventBus.getDefault().post(new ChangeEventTab("TIMES"));
                            owner.dismiss();
                        }
                    });
                } else {
                    item_stage_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new ChangeEventTab("TIMES"));
                            owner.dismiss();
                        }
                    });
                }
            }

            Images bgn = current.getArtistCellImage();
            // Rows without an artist cell image keep the layout's default image, but a click on it
            // still opens the performance view.
            if (bgn != null) {
                CustomImageWrapper.displayImage(bgn.getUri(), item_bgn, animateFirstListener);
            }
            item_bgn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the performance id and the event id as extras named performance_id
                    // and event_id.
                    Intent intent = new Intent(context, PerformanceViewActivity.class);
                    intent.putExtra("performance_id", current.getId());
                    intent.putExtra("event_id", event.getUid());
                    context.startActivity(intent);
                }
            });
        }
        return result;
    }

    public void refreshUser() {
        // Rereads the sticky ServerUser and redraws every row, so the going toggles reflect the
        // current user or show the login prompt.
        this.user = EventBus.getDefault().getStickyEvent(ServerUser.class);
        notifyDataSetChanged();
    }

}
