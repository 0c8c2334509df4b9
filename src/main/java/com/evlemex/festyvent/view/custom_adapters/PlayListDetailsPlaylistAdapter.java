/*
 * Shows the tracks of a Spotify playlist as list rows, each with title, artists, album image, a
 * play button and an optional heart for saved tracks. The constructor picks a theme from sticky
 * EventBus events, and the saved flag is reported only on request. Calling notifyDataSetChanged
 * asks the Spotify API in batches whether each track is saved, then fills favList and redraws the
 * list. getView inflates a fresh row on every call and marks the track the player is on. Clicks on
 * a row or a heart do not change the adapter; they post events to EventBus.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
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
import com.evlemex.festyvent.model.spotify.SetSpotifyFavourites;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.spotify.sdk.android.player.Metadata;

import de.greenrobot.event.EventBus;

import java.util.List;

import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistTrack;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayListDetailsPlaylistAdapter extends ArrayAdapter<PlaylistTrack> {

    /**
     * Saved flags indexed by list position; null until the first batch of a notifyDataSetChanged
     * round has been answered.
     */
    boolean[] favList;
    SinglePlayList parentSinglePlaylist;
    private CurrentPlaying currentPlaying;

    Playlist object;
    private Theme theme;
    private boolean showFav = false;

    public PlayListDetailsPlaylistAdapter(Context context, Playlist object, SinglePlayList parentSinglePlaylist) {
        super(context, R.layout.adapter_playlist_details_list_item, object.tracks.items);
        this.object = object;
        this.parentSinglePlaylist = parentSinglePlaylist;

        // The theme is taken from a sticky Programme first, then a sticky SingleEvent, then a
        // sticky Theme itself, and stays null if none of these is posted.
        if (EventBus.getDefault().getStickyEvent(Programme.class) != null) {
            Programme tempProgramme = EventBus.getDefault().getStickyEvent(Programme.class);
            theme = tempProgramme.getTheme();
        }else
        if (EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
            SingleEvent tempEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            theme = tempEvent.getTheme();
        }else {
            theme = EventBus.getDefault().getStickyEvent(Theme.class);
        }

        // The heart button can only appear when the app resource flag enables Spotify favourites.
        if(context.getResources().getBoolean(R.bool.spotify_fav_enabled))
            showFav  = true;
    }


    //Only for favourit
    @Override
    public void notifyDataSetChanged() {

        // Clearing first means rows drawn before the new answers arrive hide the heart.
        favList = null;
        // With 120 tracks, 120 / 49.0 is 2.45, so ceil gives 3 batches covering positions 0–48,
        // 49–97 and 98–119. An empty playlist gives 0 batches, so no request is sent and the list
        // is not redrawn.
        double count = Math.ceil(parentSinglePlaylist.getPlaylist().tracks.items.size() / 49.0);
        // Each slot stays null until its batch answers, and the answers may arrive in any order.
        final boolean[][] batches = new boolean[(int) count][];


        for(int i2 = 0; i2 < count; i2++) {

            // This works but is an inefficient way to join
            String ids = "";
            // Builds a comma-joined ID string for this batch, starting at index i2 * 49 and
            // stopping after index (i2 + 1) * 49 - 1 has been added.
            for (int i = i2 * 49; i < parentSinglePlaylist.getPlaylist().tracks.items.size(); i++) {
                PlaylistTrack data = getItem(i);
                if (i > i2 * 49)
                    ids += ",";
                ids += data.track.id;
                if(i >= (i2 + 1) * 49 - 1)
                    break;
            }


            // The loop counter is copied into a final local so the callback writes its answer into
            // its own slot.
            final int batchIndex = i2;
            FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(ids, new Callback<boolean[]>() {
                @Override
                public void success(boolean[] booleen, Response response) {
                    // Each result is stored at its batch index, and favList is rebuilt from the
                    // unbroken run of answered batches starting at the first one.
                    batches[batchIndex] = booleen;
                    // Counts the answered batches from index 0 onward, stopping at the first gap.
                    // If batch 1 answers before batch 0, b is 0 and favList stays null. When batch
                    // 0 then answers, b is 2 and favList covers 98 positions.
                    int len = 0;
                    int b = 0;
                    while (b < batches.length && batches[b] != null) {
                        len += batches[b].length;
                        b++;
                    }
                    if (b > 0) {
                        boolean[] newArr = new boolean[len];
                        int pos = 0;
                        for (int k = 0; k < b; k++) {
                            System.arraycopy(batches[k], 0, newArr, pos, batches[k].length);
                            pos += batches[k].length;
                        }
                        favList = newArr;
                    }
                    // The call goes to the superclass so that redrawing does not re-enter this
                    // override and start a new round of requests.
                    PlayListDetailsPlaylistAdapter.super.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed batch leaves its slot null, so no later batch can be joined past it
                    // in this round. The list is still redrawn with whatever favList holds.
                    Log.e("PlayListDetailsAdapter", error.getMessage());
                    PlayListDetailsPlaylistAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        LayoutInflater inflater = LayoutInflater.from(getContext());

        //create the row view
        final View customView = inflater.inflate(R.layout.adapter_playlist_details_list_item, parent, false);

        final PlaylistTrack singleItem = getItem(position);
        final ImageView img = (ImageView) customView.findViewById(R.id.adapter_playlist_details_item_image);
        final TextView title = (TextView) customView.findViewById(R.id.adapter_playlist_details_item_title);
        final TextView description = (TextView) customView.findViewById(R.id.adapter_playlist_details_item_description);
        final ImageView singlePlay = (ImageView) customView.findViewById(R.id.adapter_playlist_details_item_button);

        //Favourit
        final ImageView favButton = (ImageView) customView.findViewById(R.id.adapter_playlist_fav_item_button);
        // The heart appears only for positions that favList covers. A saved track gets the filled
        // icon; an unsaved one keeps the layout's default image.
        if (favList != null && favList.length > position && showFav) {
            favButton.setVisibility(View.VISIBLE);
            if(favList[position]) {
                favButton.setImageResource(R.drawable.ic_heart_sm_filled);
            }
        }else{
            favButton.setVisibility(View.GONE);
        }

        favButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The click asks for the opposite of the current flag. favList is not changed
                // here, so the heart only updates after a new notifyDataSetChanged.
                if(favList != null) {
                    if (favList[position]) {
                        // Remove from fav
                        EventBus.getDefault().post(new SetSpotifyFavourites(singleItem.track.id, false));
                    } else {
                        // Set as fav
                        EventBus.getDefault().post(new SetSpotifyFavourites(singleItem.track.id, true));
                    }
                }
            }
        });

        // These are the default row colours. The playing row overrides them below with the colours
        // swapped.
        customView.setBackgroundColor(getContext().getResources().getColor(R.color.spotify_white));
        title.setTextColor(getContext().getResources().getColor(R.color.spotify_dark));
        description.setTextColor(getContext().getResources().getColor(R.color.spotify_dark));
        singlePlay.setColorFilter(getContext().getResources().getColor(R.color.spotify_dark), PorterDuff.Mode.MULTIPLY);
        favButton.setColorFilter(getContext().getResources().getColor(R.color.spotify_dark), PorterDuff.Mode.MULTIPLY);

        currentPlaying = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
        // The row is highlighted only if the sticky CurrentPlaying refers to this adapter's
        // playlist, compared through getSong.
        if(currentPlaying != null && currentPlaying.getPlayList().getSong().equals(parentSinglePlaylist.getSong()))        {

            Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
            // The player's index within its playing context is compared with the row position. The
            // match holds only while the player is actually playing.
            if(FestyventApplication.spotifyMusicService.isPlaying() && meta.currentTrack != null && meta.currentTrack.indexInContext  == position)
            {
                //highlight the currently playing track
                singlePlay.setImageResource(R.drawable.ic_pause_sm);
                customView.setBackgroundColor(getContext().getResources().getColor(R.color.spotify_dark));
                title.setTextColor(getContext().getResources().getColor(R.color.spotify_white));
                description.setTextColor(getContext().getResources().getColor(R.color.spotify_white));
                singlePlay.setColorFilter(getContext().getResources().getColor(R.color.spotify_white), PorterDuff.Mode.MULTIPLY);
                favButton.setColorFilter(getContext().getResources().getColor(R.color.spotify_white), PorterDuff.Mode.MULTIPLY);
            }
        }



        // The sticky event carries the whole parent playlist plus the position, not just the
        // track.
        customView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                // So that we are able to move forward and backward we sending the parent playlist not only the current song
                EventBus.getDefault().postSticky(new CurrentPlaying(parentSinglePlaylist, position));

            }
        });
        //Name of Single
        title.setText(singleItem.track.name);

        // Get Artists as Single String
        String artists = "";
        // Artist names are joined with ";" and no trailing separator, so two artists give "A;B"
        // and none gives an empty description.
        List<ArtistSimple> artistData = singleItem.track.artists;
        for(int i = 0; i < artistData.size(); i++){
            artists += artistData.get(i).name;
            if (i < artistData.size() - 1) {
                artists += ";";
            }
        }
        // Only the first album image is shown, and only when the album has at least one image.
        description.setText(artists);

        //bitmap image of single
        if (!singleItem.track.album.images.isEmpty())
            CustomImageWrapper.displayImage(singleItem.track.album.images.get(0).url,img );

        return customView;
    }




    /**
     * Null input and input shorter than length come back unchanged, while input exactly length
     * long is cut. For example, length 10 and ellipsizeLen 2 turn a 12-character string into its
     * first 5 characters plus "...". If length - 3 - ellipsizeLen is negative, substring throws.
     */
    public static String ellipsize(String input, int length, int ellipsizeLen)
    {
        if (input == null || input.length() < length)
        {
            return input;
        }
        return input.substring(0, (length - 3) - ellipsizeLen) + "...";
    }
}
