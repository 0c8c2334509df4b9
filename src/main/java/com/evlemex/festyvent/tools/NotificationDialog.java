/*
 * Shows an event notification as a centered activity whose content comes entirely from intent
 * extras. onCreate sizes the window, reads the extras, applies logo, colors, message and buttons,
 * and then wires the clicks, in that order because each step uses fields the previous one set. The
 * type extra picks the buttons. Types 1 and 2 post a FindmeSayHi bus event and stay open until a
 * FindmeSayHiSuccess or FindmeSayHiFailure event arrives. Type 3 posts the friend's location as a
 * sticky event and closes, and any other type shows no buttons. Bus registration lasts from
 * onStart to onStop, so replies are handled only while the activity is started.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.bus.FindMeFriendLocation;
import com.evlemex.festyvent.tools.bus.FindmeSayHi;
import com.evlemex.festyvent.tools.bus.FindmeSayHiFailure;
import com.evlemex.festyvent.tools.bus.FindmeSayHiSuccess;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

import de.greenrobot.event.EventBus;

public class NotificationDialog extends Activity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName().toUpperCase();
    private int screenHeight, screenWidth;
    private ImageView btnClose;
    private LinearLayout parent;
    private Button btnOK, btnCancel;
    private ImageView logo;
    private TextView series_name_tv;
    private Text msgText;
    private String event_id, event_name, event_msg, event_logo, event_color, event_text_color, name;
    private double lat, lon;
    private Long device_id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_dialog);        // Get screen size
        getScreenSize();
        // Set dialog size
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both width and height come from screenHeight, so the window is a square half the screen
        // height on each side; e.g. a 1920-pixel-high display gives a 960×960 window.
        params.height = screenHeight / 2;
        params.width = screenHeight / 2;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);

        getUIRefs();
        loadConfigData();
        fillConfigData();
        setListeners();
    }

    private void getUIRefs() {
        parent = (LinearLayout) findViewById(R.id.notification_dialog_parent);
        logo = (ImageView) findViewById(R.id.notification_dialog_logo_image);
        btnClose = (ImageView) findViewById(R.id.notification_dialog_close);
        btnOK = (Button) findViewById(R.id.notification_dialog_btn_ok);
        btnCancel = (Button) findViewById(R.id.notification_dialog_btn_close);
        msgText = (Text) findViewById(R.id.notification_dialog_msg_tv);
        series_name_tv = (TextView) findViewById(R.id.notification_dialog_name_tv);
    }

    private void loadConfigData() {
        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to empty strings, -1L, -1 and -1.0. Each empty string skips its
        // styling step below, and a type of -1 hides both buttons.
        event_id = extras.getString("event_id", "");
        event_name = extras.getString("event_name", "");
        device_id = extras.getLong("findDeviceId", -1L);
        event_logo = extras.getString("event_logo", "");
        event_color = extras.getString("event_color", "");
        event_msg = extras.getString("event_msg", "");
        event_text_color = extras.getString("event_text_color", "");
        type = extras.getInt("type", -1);
        name = extras.getString("name", "");
        Log.d("ExtractName", "Setting name to: " + name);
        lat = extras.getDouble("lat", -1);
        lon = extras.getDouble("lon", -1);
    }

    private void fillConfigData() {
        // Load logo
        if (!event_logo.equals("")) {
            CustomImageWrapper.displayImage(event_logo, logo);
        } else if (event_name.length() > 0) {
            logo.setVisibility(View.GONE);
            series_name_tv.setText(event_name);
            if (!event_text_color.equals("")) {
                // An unparseable color string is swallowed, so the title keeps its default color
                // instead of the dialog crashing.
                try {
                    series_name_tv.setTextColor(Color.parseColor(event_text_color));
                } catch (IllegalArgumentException iae) {
                }
            }
            series_name_tv.setVisibility(View.VISIBLE);
        }
        // Load colors
        if (!event_color.equals("")) {
            // The three backgrounds share one try, so a bad event_color leaves all three
            // unchanged; Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
            try {
                parent.setBackgroundColor(Color.parseColor(event_color));
                btnCancel.setBackgroundColor(Color.parseColor(event_color));
                btnOK.setBackgroundColor(Color.parseColor(event_color));
            } catch (IllegalArgumentException iae) {}

            try {
                if (!event_text_color.equals("")) {
                    btnOK.setTextColor(Color.parseColor(event_text_color));
                    btnCancel.setTextColor(Color.parseColor(event_text_color));
                }
                // The message is made bold only when an event color is supplied, because this call
                // sits inside that branch.
                msgText.makeBold();
            } catch (IllegalArgumentException iae) {
            }
        }
        // Load message
        if(!event_msg.equals("")) {
            msgText.setText(event_msg);
        }

        // Types 1 and 2 offer sending a reply, type 3 offers showing the friend's location
        if(type == 1 || type == 2) {
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(R.string.send);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.cancel);
        } else if (type == 3) {
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(R.string.show);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.cancel);
        } else {
            btnOK.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        // Change close icon color with respect to title and message text
        if(event_text_color != null && !event_text_color.equals("")) {
            try {
                // SRC_ATOP tints the close icon's opaque pixels with the text color, so the icon
                // matches the title and the buttons.
                btnClose.setColorFilter(Color.parseColor(event_text_color), PorterDuff.Mode.SRC_ATOP);
            } catch (IllegalArgumentException iae) {
            }
        }
    }

    private void setListeners() {
        btnClose.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.notification_dialog_close:
            case R.id.notification_dialog_btn_close:
                finish();
                break;
            case R.id.notification_dialog_btn_ok:
            {
                // Types 1 and 2 post the request without finishing; the dialog closes later, from
                // the success or failure handler below.
                if(type == 1 || type == 2) {
                    FindmeSayHi event = new FindmeSayHi(event_id);
                    event.setDeviceId(device_id);
                    EventBus.getDefault().post(event);
                } else if (type == 3) {
                    // Posted sticky so that a subscriber registering after this activity finishes
                    // still receives the location; the constructor gets longitude before latitude.
                    EventBus.getDefault().postSticky(new FindMeFriendLocation(name, lon, lat));
                    finish();
                } else {
                    finish();
                }
            }
                break;
            default:
                break;
        }
    }

    private void getScreenSize() {
        // Get screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with registerSticky in onStart, so the activity is subscribed only while started
        // and is not left registered after it closes.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers any FindmeSayHiSuccess or FindmeSayHiFailure already held
        // as a sticky event, and that event closes the dialog right after it starts.
        EventBus.getDefault().registerSticky(this);
    }

    public void onEventMainThread(FindmeSayHiSuccess evt) {
        Toast.makeText(NotificationDialog.this, R.string.successfuly_sent_location, Toast.LENGTH_SHORT).show();
        // finish is posted to the main looper with zero delay rather than called directly, so it
        // runs after this bus callback returns. The toast stays on screen after the activity
        // closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 0l);
    }

    public void onEventMainThread(FindmeSayHiFailure evt) {
        // Shows the failure event's own message text, then closes the same way as the success
        // handler.
        Toast.makeText(NotificationDialog.this, evt.getMessage(), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 0l);
    }
}
