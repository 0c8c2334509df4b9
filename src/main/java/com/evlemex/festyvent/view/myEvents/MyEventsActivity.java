/*
 * Hosts a toolbar and a ViewPager of event lists fed by MainViewPagerAdapter, with a
 * TabPageIndicator kept on the current page. In the gold build the bar and title colours are fixed
 * once from the sticky Programme theme, falling back to pink and white. Otherwise the bar colour
 * follows the page while scrolling, taken from a three-colour table indexed by page position.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.TabPageIndicator;

import de.greenrobot.event.EventBus;

public class MyEventsActivity extends ActionBarActivity {

	private Context context;
	private Toolbar mToolbar;
	private TextView topBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevents);
		this.context = this;

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		topBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		topBarTitle.setText(getString(R.string.my_events));

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), context, false));
		final TabPageIndicator iconIndicator = (TabPageIndicator) findViewById(R.id.titlePageIndicator);
		// The indicator is bound to the pager here and is also moved by hand in onPageScrolled
		// below.
		iconIndicator.setViewPager(pager);

		final int c1 = getResources().getColor(R.color.OCEAN);
		final int c2 = getResources().getColor(R.color.SUN);
		final int c3 = getResources().getColor(R.color.SEA);

		// The gold build starts from PINK and WHITE, and each theme colour replaces its default
		// only when Color.parseColor accepts it. The text colour is tried only when a primary
		// colour is present.
		if (FestyventApplication.isGoldApp()) {
			int mActionBarColor = getResources().getColor(R.color.PINK);
			int mTextColor = getResources().getColor(R.color.WHITE);

			// Get theme data from event bus.
			Programme p = EventBus.getDefault().getStickyEvent(Programme.class);
			if (p != null) {
				if (p.getTheme() != null && p.getTheme().getPrimaryColour() != null) {
					try {
						mActionBarColor = Color.parseColor(p.getTheme().getPrimaryColour());
					} catch (Exception e) {
						// Do Nothing
					}
					try {
						mTextColor = Color.parseColor(p.getTheme().getTextColour());
					} catch (Exception e) {
						// Do Nothing
					}
				}
			}

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mActionBarColor));
			topBarTitle.setTextColor(mTextColor);
			// The back arrow is tinted with the text colour so it stays readable on the themed
			// bar.
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		// Page 0 is OCEAN, page 1 SUN and page 2 SEA.
		final int[] colors = new int[] { c1, c2, c3 };

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				// Only non-gold builds recolour the bar per page; gold builds keep the themed
				// colour set above.
				if (!FestyventApplication.isGoldApp()) {
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colors[position]));
				}
				iconIndicator.setCurrentItem(position);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button acts like back and then still passes the item to the default handling.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
