/*
 * Shows one instruction screen built from intent extras: a title, a description, an image URL and
 * a preference key. Closing it with the checkbox ticked stores false under "instructions_" plus
 * that key in the "sharedPrefs" file. While started, the screen is registered as a sticky EventBus
 * subscriber and keeps the latest DisplayProgress it receives. On stop it posts that event as
 * sticky again, so a subscriber that registers later still gets it.
 */
package com.evlemex.festyvent.view.optionalViews;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.DisplayProgress;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

import de.greenrobot.event.EventBus;

/**
 * Instructions view for FestyVent
 * Displays title, description, image and 'dont show again' checkbox
 */
public class InstructionsView extends Activity {

    private TextView titleView, descriptionView;
    private ImageView imageView, closeButton;
    private CheckBox checkboxView;
    private String title, description, imageUrl, preferenceName;
    private TextView checkboxText;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the last DisplayProgress delivered while started. It stays null if none arrives.
     */
    private DisplayProgress awaitingProgress;


    @Override
    public void onStart() {
        super.onStart();
        // A sticky registration delivers any DisplayProgress that is already sticky straight away,
        // so progress posted before this screen started is still captured.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // The event is re-posted before unregistering. With no captured progress, nothing is
        // posted.
        if (awaitingProgress != null)
            EventBus.getDefault().postSticky(awaitingProgress);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Each delivery overwrites the previous one, so only the newest progress is passed on.
     */
    public void onEventMainThread(DisplayProgress progress) {
        awaitingProgress = progress;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whoever reads the flag must use this same file name and the "instructions_" key prefix.
        sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_instructions_view);

        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        imageUrl = getIntent().getStringExtra("image");
        // If the "name" extra is missing, the key written later becomes "instructions_null",
        // because string concatenation renders null as "null".
        preferenceName = getIntent().getStringExtra("name");


        titleView = (TextView) findViewById(R.id.instructions_view_title);
        descriptionView = (TextView) findViewById(R.id.instructions_view_description);
        imageView = (ImageView) findViewById(R.id.instructions_view_image);
        checkboxView = (CheckBox) findViewById(R.id.instructions_view_checkbox);
        checkboxText = (TextView) findViewById(R.id.instructions_view_remember_text);
        closeButton = (ImageView) findViewById(R.id.instructions_view_button_x);


        titleView.setText(title);
        descriptionView.setText(description);
        CustomImageWrapper.displayImage(imageUrl, imageView);
        checkboxText.setText(getString(R.string.instructions_dont_show_text));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkboxView.isChecked()) {
                    // Only a ticked box writes anything. Closing with it unticked leaves any
                    // stored value unchanged.
                    sharedPreferences.edit().putBoolean("instructions_" + preferenceName, false).apply();
                }
                finish();
            }
        });


    }
}
