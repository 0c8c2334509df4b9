/*
 * Shows a splash screen, then hands off to the next screen. When the app is neither silver nor
 * gold, it plays a frame animation and polls it until near its end before starting the root
 * screen. For silver or gold apps, the target is chosen from the stored event id and the app type.
 * The theme comes from the sticky event or programme on the EventBus, and a themed image zooms in
 * before the hand-off; with no themed splash the hand-off happens at once. Each hand-off starts a
 * welcome screen after the target when no user is on the bus, then finishes the splash, while
 * onResume separately turns an event deep link into a sticky DeepLinkEvent when a network is up.
 */
package com.evlemex.festyvent.view.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.DeepLinkEvent;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.user.WelcomeScreen;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entry screen whose only job is to pick the next screen and leave once its animation allows.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Target screen chosen in onCreate, kept as a field because it is started later from the
     * animation listener or the polling runnable.
     */
    Intent intent;
    /**
     * Stays null while a user is on the bus; when set it is started right after intent, so it
     * opens on top of the target.
     */
    Intent welcome;
    ImageView image;
    ImageView imageFull;
    private Text text;
    Context context;
    AnimationDrawable splashAnimation;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        setContentView(R.layout.activity_splash_screen);
        image = (ImageView) findViewById(R.id.splash_screen_image);
        imageFull = (ImageView) findViewById(R.id.splash_screen_image_full);
        text = (Text) findViewById(R.id.splash_screen_text);
        //If we are not a silver app or a gold app we directly start the main application
        boolean defaultLoading = true;
        // defaultLoading stays true only in this branch, which is what turns on the frame
        // animation further down.
        if (!FestyventApplication.isSilverApp() && !FestyventApplication.isGoldApp()) {
            intent = new Intent(context, RootViewActivity.class);
            if (!FestyventApplication.isSilverApp()) {
                Uri extraUri = getIntent().getData();
                // A deep link whose host is event adds the skipdefaultopen extra to the root
                // screen; the id itself is parsed and posted from onResume.
                if (extraUri != null && "event".equals(extraUri.getHost())) {
                    intent.putExtra("skipdefaultopen", true);
                }
            }
            // CLEAR_TOP closes activities above an existing root screen in the task instead of
            // stacking a new one over them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            //If we are a silver or gold app we read the eventId and set which activity we are supposed to move on to
            String eventId = StaticDataBuildInfo.getInstance(this).getEventId();
            // getStickyEvent returns the last object of that type posted sticky, or null if none
            // was posted; all three are read once here.
            SingleEvent ev = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            Programme prog = EventBus.getDefault().getStickyEvent(Programme.class);
            ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
            if (ev == null) {
                Log.d("SplashScreenActivity", "Can't find event, which means, cant display custom splash");
            } else {
                Log.d("SplashScreenActivity", "Found event");
            }
            defaultLoading = false;
            Theme theme = null;
            // A non-null id, from resources or from preferences, opens that event; otherwise gold
            // apps open the root screen themed by the programme and silver apps open the redeem
            // screen with no theme.
            if (eventId != null) {
                intent = new Intent(context, EventViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("event_id", eventId);
                if (ev != null) {
                    theme = ev.getTheme();
                }
            } else if (FestyventApplication.isGoldApp()) {
                intent = new Intent(context, RootViewActivity.class);
                if (prog != null) {
                    theme = prog.getTheme();
                }
            } else {
                intent = new Intent(context, RedeemActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (user == null) {
                welcome = new Intent(context, WelcomeScreen.class);
            }
            // Only a theme with a splash image gets the zoom animation; with no theme or no image
            // the hand-off runs at once, and because defaultLoading is false no animation plays at
            // all.
            if (theme != null && theme.getSplashScreen() != null) {
                Log.d("SplashScreenActivity", "Splash is: " + theme.getSplashScreen());
                CustomImageWrapper.displayImage(theme.getSplashScreen(), imageFull, true);
                image.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.custom_splash_screen_anim);
                animZoomIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // The hand-off waits for the zoom to end, so the themed image stays on screen
                    // for the whole animation.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        context.startActivity(intent);
                        if (welcome != null) {
                            context.startActivity(welcome);
                        }
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageFull.startAnimation(animZoomIn);

            } else {
                context.startActivity(intent);
                if (welcome != null) {
                    context.startActivity(welcome);
                }
                finish();
            }
        }
        if (defaultLoading) {
            text.makeBold();
            imageFull.setVisibility(View.GONE);
            // getBackground is cast to AnimationDrawable, so this drawable resource has to be a
            // frame animation.
            image.setBackgroundResource(R.drawable.splash_screen_anim);
            splashAnimation = (AnimationDrawable) image.getBackground();
            splashAnimation.start();
            checkIfAnimationDone(splashAnimation);
        }
    }

    /**
     * Polls every 50 ms through a Handler on the calling thread's looper, rescheduling itself
     * until the frame check passes, with a new Handler and runnable each round. Called from
     * onCreate, so the checks run on the main thread.
     */
    void checkIfAnimationDone(AnimationDrawable anim) {
        final AnimationDrawable a = anim;
        int timeBetweenChecks = 50;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Move on once the second-to-last frame is shown
                if (a.getCurrent() != a.getFrame(a.getNumberOfFrames() - 2)) {
                    checkIfAnimationDone(a);
                } else {
                    // Same hand-off as the themed path: target first, welcome on top of it, then
                    // the splash closes.
                    context.startActivity(intent);
                    if (welcome != null) {
                        context.startActivity(welcome);
                    }
                    finish();
                }
            }
        }, timeBetweenChecks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Silver apps ignore deep links here, and with no connected network the link is skipped
        // entirely.
        if (isNetworkAvailable() && !FestyventApplication.isSilverApp()) {
            Uri extraUri = getIntent().getData();
            Log.d("SplashScreenActivity", "Opening event with uri: " + extraUri);
            if (extraUri != null && "event".equals(extraUri.getHost())) {
                Pattern p = Pattern.compile("[0-9]+");
                // The leading slash is dropped and the first run of digits is taken as the id,
                // e.g. path "/fest-123" gives 123. A digit run too long for a long is treated
                // as zero.
                Matcher m = p.matcher(extraUri.getPath().substring(1));
                if (m.find()) {
                    long eventId;
                    try {
                        eventId = Long.valueOf(m.group()).longValue();
                    } catch (NumberFormatException e) {
                        eventId = 0;
                    }
                    // An id of zero is dropped, so only a positive id reaches the bus; it is
                    // posted sticky so a subscriber that registers later can still read it.
                    if (eventId > 0) {
                        EventBus.getDefault().postSticky(new DeepLinkEvent(eventId));
                    }

                }
            }
        }
    }

    /**
     * Returns false when there is no active network or when it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
