/*
 * Shows a swipeable set of images with a dot page indicator, opening at the picture that was
 * tapped. The image list comes from a sticky ImagesWrapper event on the default EventBus rather
 * than from the intent, so that event must be posted before this activity starts; the intent only
 * carries the starting position.
 */
package com.evlemex.festyvent.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.evlemex.festyvent.ImageFrameFragment;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.bus.ImagesWrapper;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GalleryActivity extends Activity {

    private Context context;
    private ViewPager gallery;
    private CirclePageIndicator mIndicator;
    private String event_id;
    private ImageFrameFragment mainFrameFragment;
    private ArrayList<Images> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_gallery);

        gallery = (ViewPager)findViewById(R.id.event_gallery);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // getStickyEvent returns null when no ImagesWrapper has been posted, and the chained
        // getImages call then throws.
        images = EventBus.getDefault().getStickyEvent(ImagesWrapper.class).getImages();

        mainFrameFragment = new ImageFrameFragment(context, images, 1f, 5);
        gallery.setAdapter(mainFrameFragment);
        mIndicator.setViewPager(gallery);


        Log.d("ImagesDebug", "Receiving images of size: " + images.size());

        mainFrameFragment.notifyDataSetChanged();

        // Scroll to the clicked picture
        Bundle extras = getIntent().getExtras();
        int clicked_image = 0;
        try {
            // With no extras at all, extras is null and the caught exception leaves 0; with extras
            // but no such key, getInt also returns 0, so both cases open at the first image.
            clicked_image = extras.getInt("clicked_image");
        } catch(NullPointerException e) {

        }
        gallery.setCurrentItem(clicked_image);
    }

}
