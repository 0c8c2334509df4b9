/*
 * Shows a swipeable series of welcome pages, one per entry of the welcomeScreens string array,
 * each drawn by a WelcomeScreenFragment that gets its picture as a drawable id in its arguments; a
 * circle indicator under the pager follows the current page.
 */
package com.evlemex.festyvent.view.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evlemex.festyvent.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Pages the welcome screens of R.array.welcomeScreens (drawable names), one WelcomeScreenFragment each.
 */
public class WelcomeScreen extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        final String[] screens = getResources().getStringArray(R.array.welcomeScreens);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("url", "");
                // The array holds drawable names, not ids, so each is resolved when its page is
                // built; getIdentifier gives 0 for a name with no matching drawable.
                args.putInt("placeholder", getResources().getIdentifier(screens[position], "drawable", getPackageName()));
                WelcomeScreenFragment fragment = new WelcomeScreenFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // Page count follows the array, so adding a name to welcomeScreens adds a page.
                return screens.length;
            }
        });
        ((CirclePageIndicator) findViewById(R.id.welcome_indicator)).setViewPager(pager);
    }
}
