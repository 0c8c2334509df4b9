/*
 * Lists the tracks of one Spotify album, each row showing the album's first image, the track name
 * and its artists joined by ";". notifyDataSetChanged also asks the Spotify Web API which tracks
 * are saved, stores the answer in favList and refreshes once more through the superclass. getView
 * shows a heart only after that answer arrives and the spotify_fav_enabled resource is true;
 * tapping it posts a SetSpotifyFavourites event with the opposite saved state. The row for the
 * track now playing is inverted to dark colours, and tapping any row posts a sticky CurrentPlaying
 * for the parent playlist at that row's position.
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

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.TrackSimple;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayListDetailsAlbumAdapter extends ArrayAdapter<TrackSimple> {

    Album object;
    SinglePlayList parentSinglePlaylist;
    String operation;
    /**
     * Saved flags from the Web API, indexed like the track list; stays null until the first
     * successful reply.
     */
    boolean[] favList;

    int currentPosition = -1;
    boolean isPlaying = false;
    private Theme theme;
    private CurrentPlaying currentPlaying;
    /**
     * Read from a boolean resource; even with favList loaded, hearts stay hidden when this is
     * false.
     */
    private boolean showFav = false;


    public PlayListDetailsAlbumAdapter(Context context, Album resource, SinglePlayList parent) {
        super(context, R.layout.adapter_playlist_details_list_item, resource.tracks.items);
        this.object = resource;
        this.parentSinglePlaylist = parent;
        if (EventBus.getDefault().getStickyEvent(Programme.class) != null)
            this.theme = EventBus.getDefault().getStickyEvent(Programme.class).getTheme();
        else if (EventBus.getDefault().getStickyEvent(SingleEvent.class) != null)
            this.theme = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme();
        else
            this.theme = EventBus.getDefault().getStickyEvent(Theme.class);

        this.currentPlaying = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);

        showFav = context.getResources().getBoolean(R.bool.spotify_fav_enabled);

        if (context.getResources().getBoolean(R.bool.spotify_fav_enabled)) {

        }

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        String ids = "";
        // Builds a comma-separated id list with commas only between entries, so three tracks a, b
        // and c give "a,b,c".
        for (int i = 0; i < parentSinglePlaylist.getAlbum().tracks.items.size(); i++) {
            TrackSimple item = getItem(i);
            if (i > 0)
                ids += ",";
            ids += item.id;
        }

        // The reply arrives asynchronously; until then rows are drawn without hearts.
        FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(ids, new Callback<boolean[]>() {
            @Override
            public void success(boolean[] booleen, Response response) {
                // The saved flags are in the same order as the ids sent, so favList[i] belongs to
                // the track at position i.
                PlayListDetailsAlbumAdapter.this.favList = booleen;
                // Calling the superclass refreshes the rows without going through this override
                // again, so no further saved-tracks request is sent.
                PlayListDetailsAlbumAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure favList keeps its previous value, so hearts stay as they were (hidden
                // at first).
                Log.e("PlayListDetailsAdapter", error.getMessage());
            }
        });
    }

    /**
     * Strings shorter than maxCharacters, and null, come back unchanged; otherwise the cut point
     * is maxCharacters minus 3 minus charactersAfterEllipsis, so "abcdefghij" with 8 and 2 gives
     * "abc...", and a negative cut point makes substring throw.
     */
    public static String ellipsize(final String input, final int maxCharacters, final int charactersAfterEllipsis) {
        if (input != null && input.length() >= maxCharacters)
            return input.substring(0, (maxCharacters - 3) - charactersAfterEllipsis) + "...";
        else
            return input;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.adapter_playlist_details_list_item, parent, false);
        TrackSimple singleItem = getItem(position);

        ImageView img = (ImageView) customView.findViewById(R.id.adapter_playlist_details_item_image);
        TextView title = (TextView) customView.findViewById(R.id.adapter_playlist_details_item_title);
        TextView description = (TextView) customView.findViewById(R.id.adapter_playlist_details_item_description);
        ImageView singlePlay = (ImageView) customView.findViewById(R.id.adapter_playlist_details_item_button);
        ImageView favButton = (ImageView) customView.findViewById(R.id.adapter_playlist_fav_item_button);
        // A saved track shows the filled heart; an unsaved one keeps the layout's default
        // drawable.
        if (favList != null && showFav) {
            favButton.setVisibility(View.VISIBLE);
            if (favList[position])
                favButton.setImageResource(R.drawable.ic_heart_sm_filled);
        }
        else
            favButton.setVisibility(View.GONE);

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favList != null) {
                    // Posts the reverse of the saved state: a saved track asks for removal
                    // (false), an unsaved one asks to be saved (true); favList itself is not
                    // changed here.
                    if (favList[position])
                        EventBus.getDefault().post(new SetSpotifyFavourites(singleItem.id, false));
                    else
                        EventBus.getDefault().post(new SetSpotifyFavourites(singleItem.id, true));
                }
            }
        });

        // Every row first gets the non-playing colours, and only the playing row overrides them
        // below.
        customView.setBackgroundColor(getContext().getResources().getColor(R.color.spotify_white));
        title.setTextColor(getContext().getResources().getColor(R.color.spotify_dark));
        description.setTextColor(getContext().getResources().getColor(R.color.spotify_dark));
        singlePlay.setColorFilter(getContext().getResources().getColor(R.color.spotify_dark), PorterDuff.Mode.MULTIPLY);
        favButton.setColorFilter(getContext().getResources().getColor(R.color.spotify_dark), PorterDuff.Mode.MULTIPLY);

        currentPlaying = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);

        // Only rows of the playlist that CurrentPlaying points to can be highlighted, compared by
        // song.
        if (currentPlaying != null && currentPlaying.getPlayList().getSong().equals(parentSinglePlaylist.getSong())) {

            if (FestyventApplication.spotifyMusicService.isLoggedIn()) {
                Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                if (FestyventApplication.spotifyMusicService.isPlaying()) {

                    if (meta.currentTrack != null) {
                        // The player's index of the current track within its context is compared
                        // with this row's position, so the highlight assumes track order matches
                        // the adapter's order.
                        if (meta.currentTrack.indexInContext == position) {
                            singlePlay.setImageResource(R.drawable.ic_pause_sm);
                            customView.setBackgroundColor(getContext().getResources().getColor(R.color.spotify_dark));
                            title.setTextColor(getContext().getResources().getColor(R.color.spotify_white));
                            description.setTextColor(getContext().getResources().getColor(R.color.spotify_white));
                            singlePlay.setColorFilter(getContext().getResources().getColor(R.color.spotify_white), PorterDuff.Mode.MULTIPLY);
                            favButton.setColorFilter(getContext().getResources().getColor(R.color.spotify_white), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }
        }

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sticky, so the playing playlist and position stay available to later getView
                // calls that read CurrentPlaying.
                EventBus.getDefault().postSticky(new CurrentPlaying(parentSinglePlaylist, position));


            }
        });


        title.setText(singleItem.name);

        String artistText = "";

        List<ArtistSimple> artists = singleItem.artists;

        for (int i = 0; i < artists.size(); i++) {
            artistText += artists.get(i).name;
            if (i < artists.size() - 1)
                artistText += ";";
        }


        description.setText(artistText);
        // Every row shows the album's first image rather than an image of its own.
        CustomImageWrapper.displayImage(object.images.get(0).url, img);
        return customView;
    }
}
