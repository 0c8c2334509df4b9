package com.evlemex.festyvent.view.event;

import android.app.Activity;
import android.os.Bundle;

import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.view.event.listviewItems.PlayListDetailsFragment;

import de.greenrobot.event.EventBus;

/**
 * Shows the playlist posted as a sticky SinglePlayList in a PlayListDetailsFragment. The extra "type"
 * is the Spotify tab type; without it the fragment is a standalone screen that its X closes.
 */
public class PlayListDetailsActivity extends Activity {

    private SinglePlayList playList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken off the bus: the fragment's sticky registration would hand it over before its views exist.
        playList = EventBus.getDefault().removeStickyEvent(SinglePlayList.class);
        if (savedInstanceState == null) {
            PlayListDetailsFragment fragment = new PlayListDetailsFragment();
            Bundle args = new Bundle();
            args.putString("type", getIntent().getStringExtra("type"));
            fragment.setArguments(args);
            fragment.setContext(this);
            fragment.setPlayList(playList);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist now: hand it the list to draw.
        if (playList != null) {
            EventBus.getDefault().post(playList);
            playList = null;
        }
    }
}
