/*
 * A screen where the user enters a key to reach an event. The first tap on redeem hides the intro
 * text and shows the key field. Later taps with text show a modal progress dialog, log a Flurry
 * event and post the key: as an EventRequest in silver builds, otherwise as an EventGoing flagged
 * true. EventGoingSuccess or a SingleEvent opens EventViewActivity for that event.
 * EventGoingFailed with passwordNeeded hands the token and event id to LockedEventActivity. Other
 * failures dismiss the dialog and show a toast. Gold builds blank the background and the logo.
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
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingFailed;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.EventRequest;
import com.evlemex.festyvent.tools.bus.EventRequestFailed;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class RedeemActivity extends Activity
{
    private Text redeem_text1;
    private Button redeem;
    private MyEditText redeem_edit_text;
    /**
     * One-way switch: after the first tap, every tap is treated as a submit.
     */
    private boolean textIsVisible = false;
    private ImageView bckg, logo;
    private Context context;
    ProgressDialog pd;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        redeem = (Button) findViewById(R.id.button_redeem);
        context = this;
        // Registered until destroy so a key answer that arrives while stopped still closes the dialog.
        EventBus.getDefault().register(this);

        redeem = (Button) findViewById(R.id.button_redeem);
        redeem_edit_text = (MyEditText) findViewById(R.id.redeem_edittext);
        redeem_text1 = (Text) findViewById(R.id.redeem_text1);
        redeem_text1.makeLight();
        bckg = (ImageView) findViewById(R.id.login_bgn);
        logo = (ImageView) findViewById(R.id.login_logo);

        redeem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!textIsVisible)
                {
                    redeem_text1.setVisibility(View.GONE);
                    redeem_edit_text.setVisibility(View.VISIBLE);
                    textIsVisible = true;
                }
                else if (textIsVisible)
                {
                    // Empty input is ignored: no dialog, log entry or post happens.
                    if(redeem_edit_text.getText().toString().length() > 0)
                    {
                        // A new dialog is made for each submission. The reply handlers dismiss
                        // whichever one was shown last.
                        pd = new ProgressDialog(context);
                        pd.setMessage(getString(R.string.verifying_key));
                        pd.setCancelable(false);
                        pd.show();

                        // Logged once per submission, before the request is posted and whatever
                        // its outcome.
                        FlurryAgent.logEvent("Redeeming an event");
                        // In silver builds the key is sent as the second argument of an
                        // EventRequest with a null first argument. Otherwise it is wrapped in an
                        // EventGoing.
                        if(FestyventApplication.isSilverApp()){
                            EventBus.getDefault().post(new EventRequest(null, redeem_edit_text.getText().toString()));
                        }else{
                            EventGoing eventGoing = new EventGoing(redeem_edit_text.getText().toString(), true);
                            EventBus.getDefault().post(eventGoing);
                        }
                    }
                }
            }
        });
        // Gold builds drop both images and paint the background white instead.
        if(FestyventApplication.isGoldApp()){
            bckg.setImageDrawable(null);
            bckg.setBackgroundColor(getResources().getColor(R.color.WHITE));
            logo.setImageDrawable(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session spans onStart to onStop.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventGoingSuccess eventGoingSuccess) {
        Log.d("RedeemActivity", "Success event going: " + eventGoingSuccess.eventUid);
        // finish() only marks the activity to close, so the code after it still runs and the event
        // screen opens while this one is removed from the back stack.
        pd.dismiss();
        finish();
        Intent intent = new Intent(context, EventViewActivity.class);
        intent.putExtra("event_id", eventGoingSuccess.eventUid);
        context.startActivity(intent);
    }

    public void onEventMainThread(EventGoingFailed eventGoingFailed) {
        pd.dismiss();
        Log.d("RedeemActivity", "Failed going event: " + eventGoingFailed.errorMessage);
        // Only the token and event id are passed on. The key the user typed is not, so the locked
        // screen asks for its own key.
        if (eventGoingFailed.passwordNeeded) {
            finish();
            Intent intent = new Intent(context, LockedEventActivity.class);
            intent.putExtra("event_token", eventGoingFailed.token);
            intent.putExtra("event_id", eventGoingFailed.eventId);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Failure - please verify the key!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(SingleEvent singleEvent) {
        pd.dismiss();
        finish();
        Intent intent = new Intent(context, EventViewActivity.class);
        // Appending "" turns the uid into a String, so the extra is read back as a string.
        intent.putExtra("event_id", singleEvent.getUid() + "");
        context.startActivity(intent);
    }

    /**
     * Gets the same toast as a failed EventGoing, and the screen stays open for another attempt.
     */
    public void onEventMainThread(EventRequestFailed eventRequestFailed) {
        pd.dismiss();
        Toast.makeText(context, "Failure - please verify the key!", Toast.LENGTH_SHORT).show();
    }
}
