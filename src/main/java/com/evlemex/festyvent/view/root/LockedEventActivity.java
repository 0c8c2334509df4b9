/*
 * Asks for a key to unlock a locked event. Intent extras supply the event id, token, background
 * image and name. Silver builds replace the id with the one from StaticDataBuildInfo, and gold
 * builds hide the logo. The first tap on redeem reveals the key field. Later taps with text show a
 * modal progress dialog and post an EventGoing with id, key and token. EventGoingSuccess opens
 * EventViewActivity and closes this screen, while EventGoingFailed only dismisses the dialog and
 * shows a toast.
 */
package com.evlemex.festyvent.view.root;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingFailed;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class LockedEventActivity extends Activity
{
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageView locked_background, festy_logo;
    private Text locked_title;
    private String event_token;
    private String event_id;
    private String imageBackground;
    private String ev_name;
    private Button redeem;
    private MyEditText locked_edit_text;
    /**
     * Goes from false to true on the first tap and is never reset, so every later tap is a submit
     * attempt.
     */
    private boolean textIsVisible = false;
    private Context context;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept so the click listener and the bus handlers can build the dialog and intents.
        context = this;
        setContentView(R.layout.activity_locked_event);
        // Registered before any click can post, so the reply cannot be missed.
        EventBus.getDefault().register(this);

        locked_background = (ImageView) findViewById(R.id.locked_event_background);
        locked_title = (Text) findViewById(R.id.locked_event_title);
        redeem = (Button) findViewById(R.id.button_redeem);
        locked_edit_text= (MyEditText) findViewById(R.id.locked_event_edittext);
        festy_logo = (ImageView) findViewById(R.id.locked_festyvent_logo);

        Bundle bundle = getIntent().getExtras();
        // Each extra is read only if present. Missing ones leave their field null, and null values
        // are later passed on as they are.
        if(bundle != null)
        {
            if(bundle.getString("event_id") != null)
            {
                event_id = bundle.getString("event_id");
            }
            if(bundle.getString("event_token") != null)
            {
                event_token = bundle.getString("event_token");
            }

            if(bundle.getString("event_thumbnail_image") != null)
            {
                imageBackground = bundle.getString("event_thumbnail_image");
                if(!imageBackground.equals("")) {
                }
            }
            if(bundle.getString("event_name") != null)
            {
                ev_name = bundle.getString("event_name");
                locked_title.setText(ev_name);
            }
        }
        if(FestyventApplication.isGoldApp()){
            festy_logo.setImageDrawable(null);
        }
        if(FestyventApplication.isSilverApp()){
            // This runs after the extras are read, so in silver builds it overrides any event_id
            // passed in the intent.
            event_id = StaticDataBuildInfo.getInstance(this).getEventId();
        }
        locked_title.makeBold();
        redeem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!textIsVisible)
                {
                    locked_edit_text.setVisibility(View.VISIBLE);
                    textIsVisible = true;
                }
                else if (textIsVisible)
                {
                    // With an empty field nothing happens: no dialog is shown and nothing is
                    // posted.
                    if(locked_edit_text.getText().toString().length() > 0)
                    {
                        pd = new ProgressDialog(context);
                        pd.setMessage(getString(R.string.verifying_key));
                        // The dialog cannot be cancelled, so it closes only through one of the two
                        // reply handlers.
                        pd.setCancelable(false);
                        pd.show();
                        EventGoing eventGoing = new EventGoing(event_id);
                        eventGoing.key = locked_edit_text.getText().toString();
                        eventGoing.token = event_token;
                        // The answer arrives through the handlers below, and only while the
                        // activity is between onCreate and onDestroy.
                        EventBus.getDefault().post(eventGoing);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventGoingSuccess eventGoingSuccess) {
        Log.d("LockedEventActivity", "Successfully cleared event");
        // The event opened uses the uid from the reply, not the event_id field. The thumbnail and
        // name extras are forwarded and may be null.
        pd.dismiss();
        Intent intent = new Intent(context, EventViewActivity.class);
        intent.putExtra("event_id", eventGoingSuccess.eventUid);
        intent.putExtra("event_thumbnail_image", imageBackground);
        intent.putExtra("event_name", ev_name);
        context.startActivity(intent);
        // Finishing removes the key screen, so going back from the event view skips it.
        finish();
    }

    public void onEventMainThread(EventGoingFailed eventGoingFailed) {
        pd.dismiss();
        // The screen stays open with the key field visible, so the user can edit the key and
        // submit again.
        Toast.makeText(context, "Failure - please verify the key!", Toast.LENGTH_SHORT).show();
    }
}
