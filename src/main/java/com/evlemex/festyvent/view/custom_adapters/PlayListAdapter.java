/*
 * Shows SinglePlayList entries (albums, playlists and tracks) as rows with an image, title, artist
 * line and description, inflating a new row on every getView. Tapping a row posts a
 * StartSpotifyActivity event, and tapping the image posts a sticky CurrentPlaying event, either
 * updating the existing one for the same song or starting a new one at index 0. A row is
 * highlighted in Spotify colours when the sticky CurrentPlaying refers to the same song and the
 * Spotify service reports playback. The four-argument constructor picks a theme from sticky events
 * in priority order.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.StartSpotifyActivity;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.models.ArtistSimple;

public class PlayListAdapter extends ArrayAdapter<SinglePlayList> {

    /**
     * List that getItem and getCount read; setObjects replaces it.
     */
    List<SinglePlayList> objects = new ArrayList<>();
    private Context context;
    /**
     * Refreshed from the sticky event at the start of every getView, so each row compares against
     * the latest playback state.
     */
    CurrentPlaying currentPlaying;
    Fragment parentFragment;
    Theme theme;


    public PlayListAdapter(Context context, ArrayList<SinglePlayList> resource,Fragment parent) {
        super(context,R.layout.adapter_playlist_list_item, resource);
        this.objects = resource;
        this.context = context;
        this.parentFragment = parent;
    }

    public PlayListAdapter(Context context, ArrayList<SinglePlayList> resource,Fragment parent,Theme theme) {
        super(context, R.layout.adapter_playlist_list_item, resource);
        this.objects = resource;
        this.context = context;
        this.parentFragment = parent;
        // The theme comes from the sticky Programme first, then SingleEvent, then a bare Theme,
        // and stays null if none of them has been posted.
        if (EventBus.getDefault().getStickyEvent(Programme.class)!= null)
            this.theme = EventBus.getDefault().getStickyEvent(Programme.class).getTheme();
        else if (EventBus.getDefault().getStickyEvent(SingleEvent.class)!= null)
            this.theme = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme();
        else
            this.theme = EventBus.getDefault().getStickyEvent(Theme.class);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new view is inflated every time and convertView is ignored; because non-matching rows
        // never reset their colours, this keeps them at the layout defaults.
        View customView = inflater.inflate(R.layout.adapter_playlist_list_item, parent, false);
        currentPlaying = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
        final SinglePlayList singleItem = getItem(position);



        TextView textTitle = (TextView)customView.findViewById(R.id.playlist_list_item_text_title);
        TextView textArtist = (TextView)customView.findViewById(R.id.playlist_list_item_text_artist);
        TextView textDescription = (TextView)customView.findViewById(R.id.playlist_list_item_text_description);
        TextView textTrackList = (TextView)customView.findViewById(R.id.playlist_list_item_text_open_tracklist);

        ImageView mImageView = (ImageView) customView.findViewById(R.id.playlist_list_item_image);

        String artistText = "";

        // Albums join every album artist with ";" (for example two artists A and B give "A;B"),
        // playlists get a fixed label, and any other type is read as a track.
        if (singleItem.getType()== SinglePlayList.SpotifyTypes.Album) {

            List<ArtistSimple> artists = singleItem.getAlbum().artists;

            for (int i = 0 ; i < artists.size() ; i++)
            {
                artistText += artists.get(i).name;
                if (i < artists.size()-1)
                    artistText += ";";
            }
        }
        else if (singleItem.getType() == SinglePlayList.SpotifyTypes.PlayList)
        {
            artistText = "Various Artists";
        }
        else
        {
            List<ArtistSimple> artists = singleItem.getTrack().artists;

            for (int i = 0 ; i < artists.size() ; i++)
            {
                artistText += artists.get(i).name;
                if (i < artists.size()-1)
                    artistText += ";";
            }
        }


        textTitle.setText(singleItem.getName());
        textArtist.setText(artistText);
        textDescription.setText(singleItem.getDescription());


        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                          EventBus.getDefault().post(new StartSpotifyActivity(singleItem));

            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                // For the same song, the existing event object is kept and only its playlist is
                // replaced; otherwise playback state starts fresh at index 0.
                if (curr != null && curr.getPlayList().getSong().equals(singleItem.getSong())) {
                    curr.setPlayList(singleItem);

                } else {

                    curr = new CurrentPlaying(singleItem, 0);
                }
                // Posting sticky makes this the value that later getView calls in this and other
                // adapters read back.
                EventBus.getDefault().postSticky(curr);
            }
        });
        mImageView.setVisibility(View.VISIBLE);


        CustomImageWrapper.displayImage(singleItem.getImage(), mImageView, true);

        // The highlight needs all three: a sticky CurrentPlaying, active playback in the service,
        // and a matching song.
        if (currentPlaying != null && FestyventApplication.spotifyMusicService.isPlaying() && currentPlaying.getPlayList().getSong().equals(singleItem.getSong())) {
            customView.setBackgroundColor(context.getResources().getColor(R.color.spotify_dark));
            textTitle.setTextColor(context.getResources().getColor(R.color.spotify_white));
            textDescription.setTextColor(context.getResources().getColor(R.color.spotify_white));
            textArtist.setTextColor(context.getResources().getColor(R.color.spotify_white));
            textTrackList.setTextColor(context.getResources().getColor(R.color.spotify_white));
        }

        return customView;
    }

    public void setObjects(ArrayList<SinglePlayList> playLists) {
        this.objects = playLists;
        notifyDataSetChanged();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public SinglePlayList getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getCount() {
        return objects.size();
    }
}
