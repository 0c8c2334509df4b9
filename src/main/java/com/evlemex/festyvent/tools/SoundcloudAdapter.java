/*
 * Pages through a list of URL strings, creating one new SoundcloudFragment per position and
 * passing its URL as the "url" argument.
 */
package com.evlemex.festyvent.tools;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SoundcloudAdapter extends FragmentStatePagerAdapter {

    private Context context;
    ArrayList<String> soundcloudUrls;

    public SoundcloudAdapter (FragmentManager fm, Context context, ArrayList<String> soundcloudUrls) {
        super(fm);
        this.soundcloudUrls = soundcloudUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows the list held by reference, so after changing that list the caller
        // must call notifyDataSetChanged before the pager reads it again.
        return this.soundcloudUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        SoundcloudFragment soundcloudFragment = new SoundcloudFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", soundcloudUrls.get(position));
        soundcloudFragment.setArguments(bundle);
        return soundcloudFragment;
    }



}
