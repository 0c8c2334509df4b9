/*
 * Pager adapter that makes one ImageFragment per frame of the sticky SingleEvent's theme, with
 * each page as wide as pageWidth says.
 */
package com.evlemex.festyvent.view.camera;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import com.evlemex.festyvent.model.event.Frames;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.viewpagerindicator.IconPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageFrameFragment extends FragmentPagerAdapter implements IconPagerAdapter {

	private Context context;
	private ArrayList<Frames> frames;
    private float pageWidth;

	public ImageFrameFragment(FragmentManager fm, Context context, float pageWidth) {
		super(fm);
		this.context = context;
		// Read once here and used by getCount, so it must not be null; CameraActivity builds this
		// adapter only when the list has entries.
		frames = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme().getFrames();
        this.pageWidth = pageWidth;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("ImageFramefragment", "Getting image fragment: "+position);
		// The position becomes the frame index, which ImageFragment looks up in the same list.
		return ImageFragment.newInstance(position);
	}


    @Override
    public int getIconResId(int i) {
        return 0;
    }



	@Override
	public int getCount() {
		return frames.size();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }
}
