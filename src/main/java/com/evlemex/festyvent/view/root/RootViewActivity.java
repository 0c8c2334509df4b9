/*
 * Hosts the root pager and tab indicator and reacts to bus events while started. Between onStart
 * and onStop it is registered sticky, so the latest ServerUser arrives on each start and is kept
 * in serverUser, which a UserLogout clears. Camera, mixer and account actions send the user to
 * login while serverUser is null. It posts ApplicationLevel(true) on create and restart, and
 * ApplicationLevel(false) before opening a linked event. An interstitial ad is loaded once on
 * create and shown only on request, once it has loaded.
 */
package com.evlemex.festyvent.view.root;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.RootViewPagerAdapter;
import com.evlemex.festyvent.tools.TabPageIndicator;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.bus.DeepLinkEvent;
import com.evlemex.festyvent.tools.bus.OpenCamera;
import com.evlemex.festyvent.tools.bus.OpenMixer;
import com.evlemex.festyvent.tools.bus.RootPagerAdapterChangeEvent;
import com.evlemex.festyvent.tools.bus.ShowInterstitial;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.camera.CameraActivity;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.event.MainViewsActivity;
import com.evlemex.festyvent.view.myEvents.MyEventsActivity;
import com.evlemex.festyvent.view.user.EditUserActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.evlemex.festyvent.view.user.WelcomeScreen;
import com.evlemex.festyvent.view.webview.MixerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

/**
 * The home screen: the pages of R.array.series_tabconfig (events list or calendar, the programme
 * timeline, ...) under the tab indicator. "skipdefaultopen" keeps the events page from opening the
 * ongoing event by itself.
 */
public class RootViewActivity extends MainViewsActivity {
    /**
     * Request code used by the events page; onRequestPermissionsResult maps it onto the inherited
     * location code.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_ROOT = 66;
    private ViewPager pager;
    private RootViewPagerAdapter adapter;
    private TextView topBarTitle;
    private InterstitialAd mInterstitialAd;
    /**
     * Null means nobody is logged in; it is set from the sticky ServerUser and cleared on
     * UserLogout.
     */
    private ServerUser serverUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // The indicator picks the root tab configuration while the application level is the top.
        EventBus.getDefault().postSticky(new ApplicationLevel(true));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        topBarTitle = (TextView) toolbar.findViewById(R.id.actionBarTitle);

        pager = (ViewPager) findViewById(R.id.pager);
        try {
            // The last argument is true unless the intent carries skipdefaultopen set to true. A
            // failed construction is only printed, so the pager then has no adapter.
            adapter = new RootViewPagerAdapter(getFragmentManager(), this, !getIntent().getBooleanExtra("skipdefaultopen", false));
            pager.setAdapter(adapter);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.titlePageIndicator);
        indicator.setMoreView((LinearLayout) findViewById(R.id.morePagesIndicator));
        indicator.setModalView(findViewById(R.id.modalView));
        indicator.setDrawerTabsView((LinearLayout) findViewById(R.id.drawer_tabs));
        indicator.setDrawerLayout((DrawerLayout) findViewById(R.id.drawer_layout));
        indicator.setViewPager(pager);

        mInterstitialAd = new InterstitialAd(this);
        String adId = getResources().getString(R.string.admob_interstitial);
        // With an empty ad unit string nothing is loaded, so isLoaded stays false and
        // ShowInterstitial events are ignored.
        if (adId.length() > 0) {
            mInterstitialAd.setAdUnitId(adId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration replays the latest sticky ServerUser and any pending DeepLinkEvent
        // each time the screen starts. Plain posts made while the screen is stopped are missed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from an event opened from a list or a link, which set the level to false.
        EventBus.getDefault().postSticky(new ApplicationLevel(true));
    }

    @Override
    protected void onStop() {
        // Unregistering before the stop pairs with the registration in onStart, so handlers never
        // run while the screen is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The events page asks for the location under its own code: answered as the screens' location request.
        super.onRequestPermissionsResult(requestCode == MY_PERMISSIONS_REQUEST_LOCATION_ROOT ? MY_PERMISSIONS_REQUEST_LOCATION : requestCode, permissions, grantResults);
    }

    public void onEventMainThread(ServerUser user) {
        serverUser = user;
    }

    public void onEventMainThread(UserLogout logout) {
        serverUser = null;
    }

    /** An event link opened the app: show that event. */
    public void onEventMainThread(DeepLinkEvent link) {
        // Removed first; otherwise the next registerSticky, after returning from the event screen,
        // would deliver the same link and open it again.
        EventBus.getDefault().removeStickyEvent(link);
        Intent intent = new Intent(this, EventViewActivity.class);
        // The id is sent as a string extra; for example, an eventId of 42 becomes "42".
        intent.putExtra("event_id", String.valueOf(link.eventId));
        // Opened over the root, as from a list: back returns here
        EventBus.getDefault().postSticky(new ApplicationLevel(false));
        startActivity(intent);
    }

    /** The page shown names the screen. */
    public void onEventMainThread(RootPagerAdapterChangeEvent change) {
        // The title follows the pager's current page; the fragment carried by the event is not
        // read.
        topBarTitle.setText(adapter.getPageTitle(pager.getCurrentItem()));
        topBarTitle.setVisibility(android.view.View.VISIBLE);
    }

    public void onEventMainThread(ShowInterstitial show) {
        // An ad that has not loaded yet is skipped, not queued.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void onEventMainThread(OpenCamera camera) {
        // Without a user, the login screen opens in place of the camera.
        startActivity(new Intent(this, serverUser == null ? LoginUserActivity.class : CameraActivity.class));
    }

    public void onEventMainThread(OpenMixer mixer) {
        openMixer();
    }

    /**
     * Shared by the OpenMixer event and the menu entry. When logged out it opens login first;
     * otherwise the adapter's theme, if any, is posted sticky so it is on the bus when the mixer
     * screen starts.
     */
    private void openMixer() {
        if (serverUser == null) {
            startActivity(new Intent(this, LoginUserActivity.class));
            return;
        }
        Theme theme = adapter.getTheme();
        if (theme != null) {
            EventBus.getDefault().postSticky(theme);
        }
        startActivity(new Intent(this, MixerActivity.class).putExtra("programmemixer", true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.root_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_my_events:
                startActivity(new Intent(this, MyEventsActivity.class));
                return true;
            case R.id.menu_mixer:
                openMixer();
                return true;
            case R.id.menu_edit_account:
                startActivity(new Intent(this, serverUser == null ? LoginUserActivity.class : EditUserActivity.class));
                return true;
            case R.id.menu_login:
                // The item toggles. Logged out, it opens login; logged in, it posts UserLogout,
                // which this registered screen also receives, and so serverUser is cleared.
                if (serverUser == null) {
                    startActivity(new Intent(this, LoginUserActivity.class));
                } else {
                    EventBus.getDefault().post(new UserLogout());
                }
                return true;
            case R.id.menu_welcome:
                startActivity(new Intent(this, WelcomeScreen.class).putExtra("fromMenu", true));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
