/*
 * Shows one Spotify playlist, album or single track, with its player controls, favourite hearts
 * and an optional weather header, and drives playback by posting EventBus events. onCreateView
 * builds the views, a list header and the type-specific adapter, then calls notifyDataChanged.
 * notifyDataChanged is the one method that redraws from playList, the sticky CurrentPlaying and
 * WeatherModel events and the player's Metadata. Later SinglePlayList and ChangeSpotifyUi events
 * re-enter notifyDataChanged, and isFragmentVisible gates every redraw. When shown,
 * setUserVisibleHint posts a SpotifyTabData request built from the fragment arguments.
 */
package com.evlemex.festyvent.view.event.listviewItems;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.DisplayProgress;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.SetSpotifyFavourites;
import com.evlemex.festyvent.model.spotify.SpotifyEvent;
import com.evlemex.festyvent.model.spotify.SpotifyTabData;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.custom_adapters.PlayListDetailsAlbumAdapter;
import com.evlemex.festyvent.view.custom_adapters.PlayListDetailsPlaylistAdapter;
import com.spotify.sdk.android.player.Metadata;
import com.weatherlibrary.datamodel.WeatherModel;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * View references are kept in fields so notifyDataChanged can update them on each redraw, and its
 * click listeners read playList and currentPlayingTrack at click time rather than the values from
 * when they were set.
 */
public class PlayListDetailsFragment extends Fragment {

    /**
     * After addHeaderView, getAdapter returns a HeaderViewListAdapter around the playlist or album
     * adapter, so code that needs the real adapter must unwrap it.
     */
    private ListView list;
    private ProgressDialog pd;
    /**
     * Comes from setContext or onAttach, and is used to build the adapters and the header views in
     * onCreateView.
     */
    private Context context;
    private View rootView = null;
    /**
     * Stays null until setPlayList or a SinglePlayList event sets it; while null, onCreateView
     * attaches no adapter and draws nothing.
     */
    private SinglePlayList playList;
    /**
     * Read from the "type" argument: "WEATHER" turns on the weather header, and null or "MULTIPLE"
     * keeps the bottom player and the close button.
     */
    private String spotifyType;
    private String tabName;
    /**
     * Cached saved state of the single track; the heart's click posts its opposite.
     */
    private boolean isFavourite;
    /**
     * Set by setPlayList and mirrored from setUserVisibleHint; notifyDataChanged and the
     * ChangeSpotifyUi handler do nothing while it is false.
     */
    private boolean isFragmentVisible = false;
    /**
     * Read once from a boolean resource in onAttach; when false, the hearts stay hidden or
     * inactive.
     */
    private boolean showFav = false;
    private String spotifyJsonUrl;
    private ImageView bigImage;
    private LinearLayout backgroundLayout;
    private TextView backgroundTitleText;
    private TextView backgroundDescText;
    private ImageView butNext;
    private ImageView butPrev;
    /**
     * Reassigned on each redraw to the play button of whichever layout is shown, so the play/pause
     * icon and its listener go to the visible one.
     */
    private ImageView bottomButton;
    private ImageView bottomButtonFav;
    private ImageView buttonX;
    private ImageView weatherHeaderImage;
    private ImageView buttonRepeat;
    private TextView HeaderTitleText;
    /**
     * Black title bar inside the list header, shown by the scroll listener once the rows scroll up
     * to the title text.
     */
    RelativeLayout rel;

    private RelativeLayout headerLayout;
    private RelativeLayout weatherHeaderView;
    private TextView headerTextView;
    private TextView weatherHeaderText;
    private TextView weatherHeaderCondition;
    /**
     * Snapshot of the sticky CurrentPlaying event, read again before each redraw so icons match
     * the latest playback.
     */
    private CurrentPlaying currentPlayingTrack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration delivers the latest sticky event of each handled type right away;
        // onDestroy undoes it.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Lets a caller supply a context before attach; onAttach replaces it whenever it is given a
     * non-null one.
     */
    public void setContext(Context context) {
        this.context = context;
        Log.d("PlayListDetailsFragment", "context set");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("PlayListDetailsFragment", "on Attach");
        if (context != null) {
            this.context = context;
            Log.d("PlayListDetailsFragment", "context not null");
        }
        else
        {
            // Falls back to the hosting activity only when the passed context is null.
            Context tmpContext = getActivity();
            if (tmpContext != null)
            {
                this.context = tmpContext;
                Log.d("PlayListDetailsFragment", "getActivity called");
            }
        }
        showFav = context.getResources().getBoolean(R.bool.spotify_fav_enabled);
    }

    /**
     * Also marks the fragment visible, so the first notifyDataChanged from onCreateView draws
     * before any visibility hint arrives.
     */
    public void setPlayList(SinglePlayList pl) {
        this.playList = pl;
        this.isFragmentVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on every visibility change and needs non-null arguments holding "type", "url_link" and
     * "url_name". Showing the fragment posts a data request and hides the app's global player via
     * setShowGlobal(false); hiding it restores that player. Either way ChangeSpotifyUi is posted,
     * and it also reaches this fragment's own handler.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        spotifyType = getArguments().getString("type");
        spotifyJsonUrl = getArguments().getString("url_link");
        tabName = getArguments().getString("url_name");
        isFragmentVisible = isVisibleToUser;
        if (isVisibleToUser) {
            SpotifyTabData sd = new SpotifyTabData(spotifyJsonUrl, spotifyType,tabName);
            // Only weather tabs carry an API key argument, which goes along with the request.
            if(spotifyType.equals("WEATHER"))
            {
                sd.setWeatherApiKey(getArguments().getString("apixu_api_key"));
            }
            EventBus.getDefault().post(sd);
            FestyventApplication.spotifyMusicService.setShowGlobal(false);
        } else {
            FestyventApplication.spotifyMusicService.setShowGlobal(true);
        }
        EventBus.getDefault().post(new ChangeSpotifyUi());
    }

    /**
     * A null or "full" request also reloads the big image and the title texts; any other value
     * only refreshes player state. The root view is hidden while updating and shown again at the
     * end. A Track with a track object gets the single-track layout with the list hidden; every
     * other case shows the list with the bottom player.
     */
    private void notifyDataChanged(String changeRequest) {
        if (isFragmentVisible) {
            rootView.setVisibility(View.INVISIBLE);
            currentPlayingTrack = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
            LinearLayout singleTrackLayout = (LinearLayout) rootView.findViewById(R.id.fragment_playlist_single_track_layout);
            if (changeRequest == null || changeRequest.equals("full")) {
                CustomImageWrapper.displayImage(playList.getImage(), bigImage);
                backgroundDescText.setText(playList.getDescription());
                backgroundTitleText.setText(playList.getName());
                headerTextView.setText(playList.getName());
            }
            // A Track whose getTrack is null falls through to the list branch.
            if (playList.getType().equals(SinglePlayList.SpotifyTypes.Track) && playList.getTrack() != null) {
                // Uses the cached saved flags first, so isFavourite has a value before the API
                // replies.
                if(playList.getFavList() != null && playList.getFavList().length > 0){
                    isFavourite = playList.getFavList()[0];
                }
                bottomButton = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_single_play);
                ImageView bottomSingleTrackImage = (ImageView) rootView.findViewById(R.id.bottom_single_track_player_image);
                CustomImageWrapper.displayImage(playList.getImage(), bottomSingleTrackImage);
                // With no list below, the background is stretched to fill the screen.
                backgroundLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                singleTrackLayout.setVisibility(View.VISIBLE);
                final ImageView favButton = (ImageView) rootView.findViewById(R.id.adapter_playlist_fav_item_button);
                if(showFav) {
                    favButton.setVisibility(View.VISIBLE);
                } else {
                    favButton.setVisibility(View.INVISIBLE);
                }
                // Asks the Spotify API whether the track is saved. On success the answer is cached
                // in playList, so onCreateView skips this lookup next time, and the heart icon is
                // updated. On failure nothing changes.
                FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(playList.getTrack().id, new Callback<boolean[]>() {
                    @Override
                    public void success(boolean[] booleen, Response response) {
                        playList.setFavList(booleen);
                        isFavourite = booleen[0];
                        if (booleen[0]) {
                            favButton.setImageResource(R.drawable.ic_heart_sm_filled);
                        } else {
                            favButton.setImageResource(R.drawable.ic_heart_sm);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
                list.setVisibility(View.GONE);
                TextView titleText = (TextView) rootView.findViewById(R.id.bottom_single_track_player_title);
                TextView tagsText = (TextView) rootView.findViewById(R.id.bottom_single_track_player_tags);
                titleText.setText(playList.getName());
                // The tag line shows the name of the first listed artist.
                tagsText.setText(playList.getTrack().artists.get(0).name);
                // Posts the inverse of isFavourite: saved posts false and unsaved posts true.
                // isFavourite itself changes only on a later redraw or API answer.
                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isFavourite) {
                            EventBus.getDefault().post(new SetSpotifyFavourites(playList.getTrack().id, false));
                        } else {
                            EventBus.getDefault().post(new SetSpotifyFavourites(playList.getTrack().id, true));
                        }
                    }
                });
            } else {
                bottomButton = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_player_play);
                bottomButtonFav = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_player_fav);
                singleTrackLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                if (showFav) {
                    final Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                    // The heart stays empty unless the player's context URI equals this playList's
                    // song, a current track exists and music is playing. So it only ever reflects
                    // a track from this playlist that is playing now.
                    if (meta.contextUri == null || meta.currentTrack == null || !meta.contextUri.equals(playList.getSong()) || !FestyventApplication.spotifyMusicService.isPlaying()) {
                        bottomButtonFav.setImageResource(R.drawable.ic_heart_sm);
                    } else {
                        // indexInContext is used directly as the item index. For example, the
                        // third track of the context gives index 2, which gives items.get(2).
                        int index = (int) meta.currentTrack.indexInContext;
                        String id;
                        // Album items are tracks themselves, while playlist items wrap a track,
                        // hence the extra .track step.
                        if (playList.getType().equals(SinglePlayList.SpotifyTypes.Album)) {
                            id = playList.getAlbum().tracks.items.get(index).id;
                        } else {
                            id = playList.getPlaylist().tracks.items.get(index).track.id;
                        }
                        FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(id, new Callback<boolean[]>() {
                            @Override
                            public void success(boolean[] booleen, Response response) {
                                if (booleen[0]) {
                                    bottomButtonFav.setImageResource(R.drawable.ic_heart_sm_filled);
                                } else {
                                    bottomButtonFav.setImageResource(R.drawable.ic_heart_sm);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                }
                // Does nothing unless playback is on, favourites are enabled and this playlist is
                // the player's context. It then asks the API for the current saved state instead
                // of trusting the icon, and posts the inverse: saved posts false and unsaved posts
                // true.
                bottomButtonFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!FestyventApplication.spotifyMusicService.isPlaying() || !showFav) {
                            return;
                        }
                        Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                        if (meta == null || meta.contextUri == null || meta.currentTrack == null || !meta.contextUri.equals(playList.getSong())) {
                            return;
                        }
                        int index = (int) meta.currentTrack.indexInContext;
                        String id;
                        if (playList.getType().equals(SinglePlayList.SpotifyTypes.Album)) {
                            id = playList.getAlbum().tracks.items.get(index).id;
                        } else {
                            id = playList.getPlaylist().tracks.items.get(index).track.id;
                        }
                        // A final copy so the anonymous callback can use the id.
                        final String s = id;
                        FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(id, new Callback<boolean[]>() {
                            @Override
                            public void success(boolean[] booleen, Response response) {
                                if (booleen[0]) {
                                    EventBus.getDefault().post(new SetSpotifyFavourites(s, false));
                                } else {
                                    EventBus.getDefault().post(new SetSpotifyFavourites(s, true));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                });
                // Unwraps the header wrapper and notifies the inner ArrayAdapter so the rows
                // redraw their current-track state.
                if (playList.getType() != SinglePlayList.SpotifyTypes.Track && list.getAdapter() != null) {
                    ArrayAdapter ar = (ArrayAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                    ar.notifyDataSetChanged();
                }
                HeaderTitleText.setText(playList.getName());
                // Setting the same layout params again requests a new layout pass for the list.
                ViewGroup.LayoutParams testParam = list.getLayoutParams();
                list.setLayoutParams(testParam);
                list.setClickable(false);
            }
            // Set icon for Play/Pause button
            if (currentPlayingTrack != null) {
                // Icons change only when this playlist is the one recorded as playing; otherwise
                // the buttons keep their last images.
                if (playList.getSong().equals(currentPlayingTrack.getPlayList().getSong())) {
                    if (FestyventApplication.spotifyMusicService.isPlaying()) {
                        bottomButton.setImageResource(R.drawable.ic_contr_pause);
                    } else {
                        bottomButton.setImageResource(R.drawable.ic_contr_play);
                    }

                    if (FestyventApplication.spotifyMusicService.isRepeating())
                    {
                        buttonRepeat.setImageResource(R.drawable.ic_contr_replay);
                    }
                    else
                    {
                        buttonRepeat.setImageResource(R.drawable.ic_contr_replay_off);
                    }
                }
            }
            // Posts a sticky CurrentPlaying. It resumes at the player's current index when this
            // playlist is already playing and the metadata has a track; otherwise it starts at
            // track 0. Because the event is sticky, later redraws and onCreateView see it.
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CurrentPlaying curr;
                    Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                    if (currentPlayingTrack != null && currentPlayingTrack.getPlayList().getSong().equals(playList.getSong()) && meta != null && meta.currentTrack != null) {
                        curr = new CurrentPlaying(playList, (int) meta.currentTrack.indexInContext);
                    } else {
                        curr = new CurrentPlaying(playList, 0);
                    }
                    EventBus.getDefault().postSticky(curr);
                }
            });
            // Get Weather Info
            WeatherModel model = EventBus.getDefault().getStickyEvent(WeatherModel.class);
            ImageView weatherIcon = (ImageView) rootView.findViewById(R.id.playlist_details_button_weather);
            // The weather header appears only on WEATHER tabs once a sticky WeatherModel exists.
            // It shows Celsius over Fahrenheit, e.g. "21.5C \n 70.7F".
            if (model != null && spotifyType != null && spotifyType.equals("WEATHER")) {
                weatherHeaderView.setVisibility(View.VISIBLE);
                weatherHeaderText.setText(Double.toString(model.getCurrent().getTempC()) + "C" + " \n "+Double.toString(model.getCurrent().getTempF())+"F");
                weatherHeaderCondition.setText(model.getCurrent().getCondition().getText());
                if (weatherIcon != null) {
                    weatherIcon.setVisibility(View.VISIBLE);
                    // The condition icon path gets "http:" prepended to make a loadable URL.
                    CustomImageWrapper.displayImage("http:" + model.getCurrent().getCondition().getIcon(), weatherIcon);
                }
            } else {
                weatherHeaderView.setVisibility(View.GONE);
                weatherIcon.setVisibility(View.GONE);
            }
            // Shown only after every view above has been updated.
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts invisible; the first successful notifyDataChanged reveals it.
        rootView = inflater.inflate(R.layout.fragment_playlist_details, container, false);
        rootView.setVisibility(View.INVISIBLE);
        bigImage = (ImageView) rootView.findViewById(R.id.playlist_details_big_image);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.playlist_details_background_layout);
        backgroundTitleText = (TextView) rootView.findViewById(R.id.playlist_details_background_title_text);
        backgroundDescText = (TextView) rootView.findViewById(R.id.playlist_details_background_desc_text);
        list = (ListView) rootView.findViewById(R.id.playlist_details_list);
        headerLayout = (RelativeLayout)rootView.findViewById(R.id.playlist_details_header_layout);
        headerTextView = (TextView)rootView.findViewById(R.id.playlist_details_header_title_text);
        butNext = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_player_next);
        butPrev = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_player_perv);
        buttonX = (ImageView) rootView.findViewById(R.id.playlist_details_button_x);
        buttonRepeat = (ImageView) rootView.findViewById(R.id.playlist_details_bottom_player_refresh);

        weatherHeaderView = (RelativeLayout)rootView.findViewById(R.id.playlist_details_header_layout_weather);
        weatherHeaderText = (TextView)rootView.findViewById(R.id.playlist_details_header_weather_title_text);
        weatherHeaderCondition= (TextView)rootView.findViewById(R.id.playlist_details_header_weather_condition_text);
        // The list header is as tall as the background layout, so the first row begins below the
        // big image area. Inside it sits rel, a black bar as tall as the top header, aligned
        // bottom-left and holding its own title text.
        final RelativeLayout header = new RelativeLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backgroundLayout.getLayoutParams().height);
        header.setLayoutParams(params);
        rel = new RelativeLayout(context);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootView.findViewById(R.id.playlist_details_header_layout).getLayoutParams().height);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rel.setBackgroundColor(Color.BLACK);
        rel.setLayoutParams(relParams);
        View tmpView = LayoutInflater.from(context).inflate(R.layout.playlist_fragment_header_view, null);
        HeaderTitleText = (TextView)tmpView.findViewById(R.id.playlist_details_header_title_text);
        HeaderTitleText.setTextColor(getResources().getColor(R.color.spotify_white));
        rel.addView(tmpView);
        header.addView(rel);
        // The header is added before any adapter is set, which older ListView versions require; it
        // is also what makes getAdapter return the wrapper.
        list.addHeaderView(header);
        list.setHeaderDividersEnabled(false);
        currentPlayingTrack = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
        if(playList != null)
        {
            // An adapter is attached only once and only for PlayList or Album types; a single
            // Track gets none.
            if (list.getAdapter() == null) {
                if (playList.getType() == SinglePlayList.SpotifyTypes.PlayList) {
                    list.setAdapter(new PlayListDetailsPlaylistAdapter(context, playList.getPlaylist(), playList));
                } else if (playList.getType() == SinglePlayList.SpotifyTypes.Album) {
                    list.setAdapter(new PlayListDetailsAlbumAdapter(context, playList.getAlbum(), playList));
                }
            }
            if (currentPlayingTrack != null&&currentPlayingTrack.getPlayList()!=null) {
                if (playList.getSong().equals(currentPlayingTrack.getPlayList().getSong())) {
                    // Jumps to the recorded track number when this playlist is the one playing.
                    list.setSelection(currentPlayingTrack.getTrackNumber());
                }
            }
        }
        // With no type or "MULTIPLE", the close button finishes the activity; any other type hides
        // both the close button and the bottom player.
        if (spotifyType == null || spotifyType.equals("MULTIPLE")) {
            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.playlist_details_bottom_player);
            bottomLayout.setVisibility(View.GONE);
            buttonX.setVisibility(View.GONE);
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only while the list header is the first visible row. If the header still
                // reaches below the list top by more than the top header height and the list
                // overflows, the top header is hidden. The black bar is then shown once the second
                // row reaches the title text, and hidden before that.
                if (firstVisibleItem == 0 && absListView.getChildAt(0) != null) {
                    if (absListView.getChildAt(0).getBottom() - absListView.getTop() > headerLayout.getLayoutParams().height && visibleItemCount != totalItemCount) {
                        if (absListView.getChildAt(1) != null &&
                                absListView.getChildAt(1).getTop() <= backgroundTitleText.getTop()) {
                            rel.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.GONE);
                        } else {
                            rel.setVisibility(View.INVISIBLE);
                            headerLayout.setVisibility(View.GONE);
                        }
                    } else if (visibleItemCount == totalItemCount) {
                        // Executed small lists
                        headerLayout.setVisibility(View.VISIBLE);
                        rel.setVisibility(View.INVISIBLE);
                        if (totalItemCount <= 4 && absListView.getChildAt(1) != null) {
                            backgroundLayout.getLayoutParams().height = rootView.getHeight() - absListView.getChildAt(1).getHeight() * totalItemCount + headerLayout.getLayoutParams().height;
                        }
                    } else {
                        // Otherwise the header has scrolled under the top bar, so the top header
                        // is shown.
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Next, previous and repeat only post SpotifyEvent operations for the player to handle.
        butNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.NEXT));
            }
        });
        butPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.PREV));
            }
        });
        buttonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.REPEAT));
            }
        });
        if (playList != null) {
            // A single track with no cached saved state waits for the API answer before its first
            // draw; every other case draws at once.
            if (playList.getType().equals(SinglePlayList.SpotifyTypes.Track) && playList.getFavList() == null) {
                FestyventApplication.spotifyMusicService.spotifyApiService.containsMySavedTracks(playList.getTrack().id, new Callback<boolean[]>() {
                    @Override
                    public void success(boolean[] booleen, Response response) {
                        playList.setFavList(booleen);
                        notifyDataChanged("full");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } else {
                notifyDataChanged("full");
            }
        }
        return rootView;
    }

    /**
     * Replaces the data with a newly delivered playlist and always builds a fresh adapter for
     * PlayList or Album types. It moves the selection to the playing track when this playlist is
     * the one playing, does a full redraw if visible, then posts DisplayProgress(false).
     */
    public void onEventMainThread(SinglePlayList playList) {
        this.playList = playList;
        currentPlayingTrack = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
        if (playList.getType() == SinglePlayList.SpotifyTypes.PlayList) {
            list.setAdapter(new PlayListDetailsPlaylistAdapter(context, playList.getPlaylist(), playList));
        } else if (playList.getType() == SinglePlayList.SpotifyTypes.Album){
            list.setAdapter(new PlayListDetailsAlbumAdapter(context, playList.getAlbum(), playList));
        }
        if (currentPlayingTrack != null) {
            if (playList.getSong().equals(currentPlayingTrack.getPlayList().getSong())) {
                list.setSelection(currentPlayingTrack.getTrackNumber());
            }
        }
        notifyDataChanged("full");
        EventBus.getDefault().post(new DisplayProgress(false));
    }

    /**
     * Passes the event's change request on to a redraw, and is ignored until a playlist is set and
     * the fragment is visible.
     */
    public void onEventMainThread(ChangeSpotifyUi event) {
        if (playList != null && isFragmentVisible) {
            currentPlayingTrack = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
            notifyDataChanged(event.getChangeRequest());
        }
    }
}
