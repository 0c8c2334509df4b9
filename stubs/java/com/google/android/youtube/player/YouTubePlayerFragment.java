// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (not served): a black 16:9 box
// that, once started, hands the listener given to initialize() a stand-in YouTubePlayer.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener;
    private YouTubePlayer player;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    /**
     * The key is ignored, and success, given from onStart, is the only answer here, while the
     * YouTube service can report an initialisation failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, width * 9 / 16);
            }
        };
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player == null && listener != null) {
            player = new YouTubePlayer();
            listener.onInitializationSuccess(this, player, false);
        }
    }
}
