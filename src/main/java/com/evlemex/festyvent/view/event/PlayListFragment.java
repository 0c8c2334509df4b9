/*
 * Shows a list of playlists whose data arrives over the EventBus. Each time the tab becomes
 * visible it reads its arguments and posts a SpotifyTabData request. A later SinglePlayListWrapper
 * event fills the ListView with a PlayListAdapter, and a ChangeSpotifyUi event only redraws the
 * current adapter. The fragment is registered with the bus only between onStart and onStop, and
 * the sticky Theme read in onStart is handed to each new adapter.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SpotifyLogin;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.model.spotify.SinglePlayListWrapper;
import com.evlemex.festyvent.model.spotify.SpotifyTabData;
import com.evlemex.festyvent.view.custom_adapters.PlayListAdapter;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

public class PlayListFragment extends Fragment {

    private ProgressDialog pd;
    private Theme theme;
    private ListView listView;
    private boolean isVisible = false;
    private LayoutInflater inflater;
    private String TAGNAME = "PlayListFragment";
    private String spotifyJsonUrl;
    private String spotifyType;
    private String tabName;

    @Override
    public void onStart()
    {
        super.onStart();
        // registerSticky also delivers at once the latest sticky event of each type handled below,
        // so a sticky playlist posted before start would fill the list here.
        EventBus.getDefault().registerSticky(this);
        FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
        // Theme is null when no Theme sticky event has been posted, and that null is then passed
        // to the adapter.
        theme = EventBus.getDefault().getStickyEvent(Theme.class);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume()
    {
        // Redraws rows whose data may have changed while paused; the adapter stays null until the
        // first playlist event arrives.
        ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context activityCtx)
    {
        super.onAttach(activityCtx);
        // isVisible is true here only if setUserVisibleHint(true) ran before attach, so attaching
        // a tab that is already visible posts a SpotifyLogin request.
        if(isVisible)
        {
            EventBus.getDefault().post(new SpotifyLogin());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_playlist, null, false);
        this.inflater = inflater;

        listView = (ListView)rootView.findViewById(R.id.playlist_listview);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // getArguments() must be non-null, because the three keys are read on every visibility
        // change, hidden or shown.
        spotifyType = getArguments().getString("type");
        spotifyJsonUrl = getArguments().getString("url_link");
        tabName = getArguments().getString("url_name");
        if(isVisibleToUser)
        {
            // A fresh request is posted each time the tab becomes visible, so returning to a tab
            // asks for its data again.
            EventBus.getDefault().post(new SpotifyTabData(spotifyJsonUrl,spotifyType,tabName));
        }
    }

    /**
     * Each playlist event replaces the adapter, so the list shows only the latest playlists.
     */
    public void onEventMainThread(SinglePlayListWrapper object) {
        listView.setAdapter(new PlayListAdapter(getActivity(), object.getPlayLists(), this, theme));
    }

    /**
     * Only redraws the rows that already exist; before the first playlist arrives this does
     * nothing.
     */
    public void onEventMainThread(ChangeSpotifyUi change)
    {
        ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

}
