/*
 * Binds YouTubeModel items to list rows that show a YouTube thumbnail, title, published text and
 * description, and moves one shared VideoWrapper player between rows. A freshly inflated row
 * starts an asynchronous thumbnail loader and stores it in loaders keyed by its thumbnail view,
 * and a recycled row reuses that loader to show its new video. Tapping a thumbnail hides that
 * row's play icon, brings back the previously hidden one, stops the player and re-parents it into
 * this row's wrapper, notifies the click listener, then loads the item's content URI. When a row
 * is rebound, it takes the player back only if no fullscreen event is active and the player should
 * still play this row's video.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.evlemex.festyvent.tools.bus.YoutubeFullscreen;
import com.evlemex.festyvent.view.event.LiveCastsFragment;
import com.evlemex.festyvent.view.individualViews.VideoWrapper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveCastAdapter extends ArrayAdapter<YouTubeModel> {

    private String TAG = "LiveCastAdapter";
    /**
     * Backing list that getCount, getItem and getVideoId read; setObjects swaps it without
     * touching the list handed to the ArrayAdapter superclass.
     */
    List<YouTubeModel> objects = new ArrayList<>();
    private Context context;
    Fragment parentFragment;
    /**
     * Filled only by a successful thumbnail initialization and looked up by thumbnail view when a
     * row is recycled; a missing entry means that row's thumbnail is not reloaded.
     */
    Map<View,YouTubeThumbnailLoader> loaders = new HashMap<>();
    /**
     * The single player view for the whole list; a View can have only one parent, so every move
     * detaches it from its current wrapper first.
     */
    VideoWrapper videoWrapperV;
    /**
     * Play icon hidden for the row that holds the player; its tag stores that row's position so a
     * rebind can tell whether to show it again.
     */
    ImageView lastInvisiblePlay;
    LiveCastsFragment.onAdapterItemClick itemClickLitener;




    /**
     * The same list goes to the superclass and to objects; the player is built once here with full
     * width and wrapped height.
     */
    public LiveCastAdapter(Context context, ArrayList<YouTubeModel> resource, Fragment parent, LiveCastsFragment.onAdapterItemClick itemClickLitener) {
        super(context,R.layout.adapter_livecast_list_item, resource);
        this.objects = resource;
        this.context = context;
        this.parentFragment = parent;
        videoWrapperV = new VideoWrapper(context);
        videoWrapperV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.itemClickLitener = itemClickLitener;

    }

    /**
     * Stops playback in the shared player only; row visibility and the hidden play icon are left
     * as they are.
     */
    public void onStop(){
        videoWrapperV.stopVideo();
    }

    /**
     * Releases the thumbnail loaders of the rows inflated so far. Rows inflated after this
     * initialize loaders of their own.
     */
    public void releaseLoaders(){
        for (YouTubeThumbnailLoader loader : loaders.values())
            loader.release();
        // After clearing, recycled rows find no loader and keep their current bitmap instead of
        // reloading a thumbnail.
        loaders.clear();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        final YouTubeModel singleItem = getItem(position);

        // A null convertView means a new row that needs its own loader; otherwise the recycled row
        // is rebound and its existing loader is reused.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_livecast_list_item, parent, false);

            final YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) convertView.findViewById(R.id.livecast_list_item_video_thumbnail);
            thumbnail.setVisibility(View.VISIBLE);
            TextView descriptionText = (TextView) convertView.findViewById(R.id.livecast_list_item_description);
            descriptionText.setText(singleItem.getDescription());

            TextView publishedText = (TextView) convertView.findViewById(R.id.livecast_list_item_published);
            publishedText.setText(singleItem.getPublished());



            TextView titleText = (TextView) convertView.findViewById(R.id.livecast_list_item_title);
            titleText.setText(singleItem.getTitle());

            // The position tag is what the init callback and the click listener read to find the
            // item, so it must be set before initialize.
            thumbnail.setTag(position);
            // The API key comes from a string resource; the loader only exists once this callback
            // fires, so a row rebound before then finds no loader.
            thumbnail.initialize(parentFragment.getString(R.string.api_key), new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    Log.d(TAG, "Initialization success!");
                    loaders.put(youTubeThumbnailView,youTubeThumbnailLoader);
                    // The view's tag holds the position this row is bound to now, which a rebind
                    // may have changed before initialization finished.
                    youTubeThumbnailLoader.setVideo(getItem(Integer.parseInt(youTubeThumbnailView.getTag().toString())).getVideoId());

                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    // No loader is stored on failure, so later rebinds of this view take the
                    // branch without a loader.
                    Log.d(TAG, "Initialization failed!");
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The wrapper and play icon are looked up under the thumbnail's parent, so the
                    // cast assumes the thumbnail's parent is the row layout holding both.
                    FrameLayout videoWrapper = (FrameLayout) ((View) v.getParent()).findViewById(R.id.livecast_list_item_video_wrapper);
                    videoWrapper.setVisibility(View.VISIBLE);
                    videoWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

                    ImageView playerPlayImage = (ImageView) ((View) v.getParent()).findViewById(R.id.livecast_list_item_video_play_image);

                    // Restoring the previous icon before hiding this one keeps at most one play
                    // icon hidden at a time.
                    if (lastInvisiblePlay != null)
                        lastInvisiblePlay.setVisibility(View.VISIBLE);

                    lastInvisiblePlay = playerPlayImage;
                    lastInvisiblePlay.setTag(position);
                    playerPlayImage.setVisibility(View.GONE);

                    // The current video is stopped before the player is detached, so the old row
                    // does not keep playing.
                    videoWrapperV.stopVideo();

                    // Without this removal, addView would throw because the player already has a
                    // parent.
                    if (videoWrapperV.getParent() != null)
                        ((FrameLayout) videoWrapperV.getParent()).removeView(videoWrapperV);

                    videoWrapper.addView(videoWrapperV);

                    // The listener hears the click before the new URL is set on the player.
                    itemClickLitener.itemClicked(position);
                    YouTubeModel singleItem = getItem(Integer.parseInt(v.getTag().toString()));

                    videoWrapperV.setUrl(singleItem.getContentUri(),parentFragment.getFragmentManager(),null,null);
                }
            });

        } else {
            // Null when no YoutubeFullscreen sticky event has been posted, in which case
            // fullscreen is treated as off.
            YoutubeFullscreen full = EventBus.getDefault().getStickyEvent(YoutubeFullscreen.class);

            final FrameLayout videoWrapper = (FrameLayout) convertView.findViewById(R.id.livecast_list_item_video_wrapper);
            // Hidden by default on rebind; only the row that still owns the playing video shows it
            // again below.
            videoWrapper.setVisibility(View.GONE);
            videoWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

            if (videoWrapperV.getParent() == videoWrapper) {
            }



                final YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) convertView.findViewById(R.id.livecast_list_item_video_thumbnail);
            // Null if initialization has not finished, failed, or the loaders were released.
            YouTubeThumbnailLoader loader = loaders.get(thumbnail);


            thumbnail.setVisibility(View.VISIBLE);

            // A new listener replaces the old one so the captured position matches this binding
            // rather than the one at inflation.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    FrameLayout videoWrapper = (FrameLayout) ((View) v.getParent()).findViewById(R.id.livecast_list_item_video_wrapper);
                    videoWrapper.setVisibility(View.VISIBLE);
                    videoWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                    ImageView playerPlayImage = (ImageView) ((View) v.getParent()).findViewById(R.id.livecast_list_item_video_play_image);

                    if (lastInvisiblePlay != null)
                        lastInvisiblePlay.setVisibility(View.VISIBLE);

                    lastInvisiblePlay = playerPlayImage;
                    lastInvisiblePlay.setTag(position);
                    playerPlayImage.setVisibility(View.GONE);

                    videoWrapperV.stopVideo();

                    if (videoWrapperV.getParent() != null)
                        ((FrameLayout) videoWrapperV.getParent()).removeView(videoWrapperV);

                    videoWrapper.addView(videoWrapperV);

                    itemClickLitener.itemClicked(position);
                    YouTubeModel singleItem = getItem(Integer.parseInt(v.getTag().toString()));

                    videoWrapperV.setUrl(singleItem.getContentUri(),parentFragment.getFragmentManager(),null,null);
                }
            });


            TextView descriptionText = (TextView) convertView.findViewById(R.id.livecast_list_item_description);
            descriptionText.setText(singleItem.getDescription());

            TextView publishedText = (TextView) convertView.findViewById(R.id.livecast_list_item_published);
            publishedText.setText(singleItem.getPublished());



            TextView titleText = (TextView) convertView.findViewById(R.id.livecast_list_item_title);
            titleText.setText(singleItem.getTitle());


            // Only a row showing the video that should currently play keeps the player attached
            if (((full != null && full.isFullScreen())) || videoWrapperV.getVideoUrl() == null || !videoWrapperV.getVideoUrl().equals(videoWrapperV.getYoutubeId(getVideoId(position))) || !videoWrapperV.isShouldPlay()) {

                // This row does not hold the player, so it shows its play icon.
                convertView.findViewById(R.id.livecast_list_item_video_play_image).setVisibility(View.VISIBLE);
                // Without a loader, the thumbnail keeps whatever bitmap it last showed.
                if (loader == null) {
                    // The row whose icon was hidden gets it back. The tag holds the position
                    // stored at the last click.
                    if (lastInvisiblePlay != null && Integer.parseInt(lastInvisiblePlay.getTag().toString()) == position) {
                        lastInvisiblePlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lastInvisiblePlay != null && Integer.parseInt(lastInvisiblePlay.getTag().toString()) == position) {
                        lastInvisiblePlay.setVisibility(View.VISIBLE);
                    }
                    // Clearing the bitmap first keeps the previous video's thumbnail from showing
                    // while the new one loads.
                    thumbnail.setImageBitmap(null);
                    loader.setVideo(singleItem.getVideoId());

                }

            }
            else
            {
                // This row owns the playing video, so the wrapper is shown and the thumbnail is
                // made INVISIBLE, which keeps its layout space.
                videoWrapper.setVisibility(View.VISIBLE);

                thumbnail.setVisibility(View.INVISIBLE);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.livecast_list_item_video_play_image);
                imageView.setVisibility(View.GONE);

                // The player may still sit in another recycled row's wrapper, so it is moved here
                // and given the same content URI again.
                if (videoWrapperV.getParent() != null)
                    ((FrameLayout) videoWrapperV.getParent()).removeView(videoWrapperV);

                videoWrapper.addView(videoWrapperV);
                videoWrapperV.setUrl(singleItem.getContentUri(),parentFragment.getFragmentManager(),null,null);
            }

            // The tag is updated last so later clicks read this binding's position when they look
            // up the item.
            thumbnail.setTag(position);

        }

        return convertView;
    }

    /**
     * Only the adapter's own list reference changes; notifyDataSetChanged makes the list view
     * rebind against it.
     */
    public void setObjects(ArrayList<YouTubeModel> liveCastEvents) {
        objects = liveCastEvents;
        notifyDataSetChanged();
    }

    /**
     * Returns the item's content URI, which the rebind check passes to VideoWrapper.getYoutubeId
     * for comparison with the player's URL.
     */
    public String getVideoId(int position)
    {
        return  objects.get(position).getContentUri();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public YouTubeModel getItem(int position) {
        return objects.get(position);
    }


}
