/*
 * Shows one event frame as a full-size image page in the overlay pager. The frame is picked by the
 * index in its arguments from the sticky SingleEvent's theme frames, and the image loaded follows
 * the current screen orientation.
 */
package com.evlemex.festyvent.view.camera;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Frames;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageFragment extends Fragment {

    View content;
    private Frames frame;
    private boolean isPortrait;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    /**
     * The index is kept in the arguments so a fragment the system recreates finds the same frame
     * again.
     */
    public static ImageFragment newInstance(int frameid){
        ImageFragment instance = new ImageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("frameid",frameid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle args){
        super.onCreate(args);
        // With no frames, a new empty Frames is used so onCreateView still has an object to read;
        // otherwise frameid must be a valid index into the list.
        ArrayList<Frames> frames = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme().getFrames();
        if (frames!=null && frames.size() != 0) {
            frame = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme().getFrames().get(getArguments().getInt("frameid"));
        }else {
            frame = new Frames();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =inflater.inflate(R.layout.fragment_image_gallery, container, false);
        view.setPadding(0, 0, 0, 0);

        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // FIT_XY with match-parent size stretches the frame image over the whole page, ignoring
        // its aspect ratio.
        img.setAdjustViewBounds(false);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));



        // Any orientation other than landscape, an undefined one included, counts as portrait and
        // loads the portrait image.
        isPortrait = getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE;


        if (isPortrait) {
            CustomImageWrapper.displayImage(frame.getPortrait(), img, true);
        }else {
            CustomImageWrapper.displayImage(frame.getLandscape(), img, true);

        }
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();


    }

}
