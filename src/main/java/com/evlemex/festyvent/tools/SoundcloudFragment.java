/*
 * Builds the page view in code: a vertical layout holding a SoundCloud player for the url
 * argument, and a button that posts that url on the default EventBus when pressed, for whichever
 * subscriber picks the track.
 */
package com.evlemex.festyvent.tools;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.bus.SoundcloudUrlSelected;
import com.evlemex.festyvent.view.individualViews.MyFestivalSoundCloud;

import de.greenrobot.event.EventBus;

/**
 * One page of SoundcloudAdapter: the SoundCloud player for the "url" argument, and a button that
 * picks this track (posts SoundcloudUrlSelected).
 */
public class SoundcloudFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must carry a "url" string; if no arguments were set, getArguments
        // returns null and this line throws. The value is final so the click listener can capture
        // it.
        final String url = getArguments().getString("url");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        MyFestivalSoundCloud player = new MyFestivalSoundCloud(getActivity());
        layout.addView(player);
        player.setUrlFixedHeight(url);
        Button select = new Button(getActivity());
        select.setText(R.string.use_this_track);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url posted is the same one the player was given, so the receiver gets
                // exactly the track shown on this page.
                EventBus.getDefault().post(new SoundcloudUrlSelected(url));
            }
        });
        layout.addView(select);
        return layout;
    }
}
