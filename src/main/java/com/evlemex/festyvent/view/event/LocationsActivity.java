/*
 * Shows an event's locations screen styled after that event's theme. onCreate takes the
 * SingleEvent most recently posted as a sticky EventBus event, so one has to be posted before the
 * activity starts. From that event the toolbar shows either the logo or the name, the toolbar and
 * up arrow take the theme colours, and the background takes the theme image or colour. The Flurry
 * session runs from onStart to onStop.
 */
package com.evlemex.festyvent.view.event;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class LocationsActivity extends ActionBarActivity {

    private ImageView background;
    private LayoutInflater inflater;
    private TextView topBarTitle;
    private ListView listviewLayout;
    private ImageView topBarLogo;
    private Toolbar mToolbar;
    private String primaryColor;
    private String textColor;
    private Long performance_id;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private String type = "";
    /**
     * Together with the gold-app flag, decides whether colours come from the sticky Programme
     * instead of from the event.
     */
    private boolean isStartedFromSeries = false;
    private long performer_id = -1;

    private SingleEvent singleEvent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locations);

        background = (ImageView) findViewById(R.id.artist_view_background);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        FlurryAgent.logEvent("");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        topBarTitle = (TextView) mToolbar.findViewById(R.id.actionBarTitle);
        topBarLogo = (ImageView) mToolbar.findViewById(R.id.actionBarLogo);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStickyEvent does not remove the event, so it stays available to other readers.
        singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);

        setEventData(singleEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
    }

    private void setEventBackgroundImage(SingleEvent singleEventInner) {
        // A theme of type IMAGE with a non-empty source loads that image; every other case treats
        // the source as a colour string.
        if (singleEventInner.getTheme() != null && singleEventInner.getTheme().getBackgroundType().equals("IMAGE") && !singleEventInner.getTheme().getBackgroundSrc().isEmpty()) {
            CustomImageWrapper.displayImage(singleEventInner.getTheme().getBackgroundSrc(), background, true, animateFirstListener, null, null);
        } else
            try {
                // The image is cleared so the colour shows; any exception (no theme, or a source
                // that is no colour, such as a URL) is swallowed and leaves the background
                // cleared.
                background.setImageDrawable(null);
                background.setBackgroundColor(Color.parseColor(singleEventInner.getTheme().getBackgroundSrc()));
            } catch (Exception e) {
            }
    }

    public void setEventData(SingleEvent singleEvent) {
        setColor(singleEvent);
        setEventBackgroundImage(singleEvent);
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }


    private void setColor(SingleEvent singleEvent) {

        // A non-empty image string shows the logo in place of the title text.
        if (singleEvent.getImageString() != null && singleEvent.getImageString().length() > 0) {

            CustomImageWrapper.displayImage(singleEvent.getImageString(), topBarLogo, animateFirstListener);
            topBarTitle.setVisibility(View.GONE);
            topBarLogo.setVisibility(View.VISIBLE);
        } else {
            topBarTitle.setText(singleEvent.getName());
            topBarTitle.setVisibility(View.VISIBLE);
            topBarLogo.setVisibility(View.GONE);
        }

        // With both flags set, colours come from the sticky Programme's theme rather than the
        // event's.
        if (FestyventApplication.isGoldApp() && isStartedFromSeries) {
            Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);

            primaryColor = programme.getTheme().getPrimaryColour();
            textColor = programme.getTheme().getTextColour();
        } else {
            // Each missing colour falls back on its own; a theme with primary "#123456" and no
            // text colour gives primary "#123456" and text "#000".
            if (singleEvent != null && singleEvent.getTheme() != null) {
                if (singleEvent.getTheme().getPrimaryColour() != null)
                    primaryColor = singleEvent.getTheme().getPrimaryColour();
                else
                    primaryColor = "#bb1843";


                if (singleEvent.getTheme().getTextColour() != null)
                    textColor = singleEvent.getTheme().getTextColour();
                else
                    textColor = "#000";

            } else {
                primaryColor = "#bb1843";
                textColor = "#000";
            }
        }
        Log.v("PRIMARY COLOR", String.valueOf(primaryColor));

        // An unparsable primary colour is only logged, and the toolbar keeps its earlier colour.
        try {
            int c = Color.parseColor(primaryColor);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(c));
            mToolbar.setBackgroundColor(c);
        } catch (Exception e) {
            Log.d("PerformanceViewActivity", e + "; color: " + primaryColor);
        }

        try {
            int c = Color.parseColor(textColor);
            topBarTitle.setTextColor(c);

            // SRC_ATOP recolours only the arrow's opaque pixels, so the icon keeps its shape in
            // the text colour.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            Log.d("PerformanceViewActivity", e + "; color: " + textColor);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

        }
        // After the home item triggers back navigation, the item still reaches the superclass, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
