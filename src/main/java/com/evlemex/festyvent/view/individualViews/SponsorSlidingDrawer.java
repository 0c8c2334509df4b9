/*
 * A sliding drawer that shows a grid of sponsors and animates a small tab on its handle in and
 * out. showHandle schedules the tab to slide in after 3 seconds. Once that animation ends, or
 * whenever the drawer closes, a hide task runs 6 seconds later and slides the tab out unless the
 * drawer is open by then. The sponsor source must be set with setSponsorsSource before init builds
 * the grid adapter, and opening the drawer logs an analytics event.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.SponsorGridAdapter;
import com.flurry.android.FlurryAgent;

public class SponsorSlidingDrawer extends SlidingDrawer implements SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	private LinearLayout content;
	private LinearLayout handle;
	private ImageView handle_image;
	private LinearLayout handle_content;
	private GridView grv;

	private Context context;
	private Handler handler;
	private SponsorsSource mSponsorsSource;

	/**
	 * Hides the tab only while the drawer is closed and the tab is still shown; when the slide-out
	 * ends the tab becomes GONE, which lets showHandle schedule it again.
	 */
	private Runnable myhideRunnable = new Runnable() {
		public void run() {
			if (!isOpened()) {
				if (handle_content.getVisibility() == View.VISIBLE) {
					Log.d("Slider", "Hiding handle.");
					Animation slide = AnimationUtils.loadAnimation(context, R.anim.hide_sponsors);

					slide.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d("Slider", "Hiding handle animation started.");

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("Slider", "Hiding handle animatiion ended.");

							handle_content.setVisibility(View.GONE);

						}
					});

					// The tab is set to INVISIBLE before the slide-out is attached, so it is not
					// left showing once the animation finishes; onAnimationEnd then turns it GONE.
					handle_content.setVisibility(View.VISIBLE);
					handle_content.setVisibility(View.INVISIBLE);
					handle_content.setAnimation(slide);
					slide.start();
				}
			}
		}
	};

	/**
	 * Slides the tab in and, when that animation ends, queues the hide task 6000 ms later.
	 */
	private Runnable myShowRunnable = new Runnable() {

		@Override
		public void run() {
			Animation slide = AnimationUtils.loadAnimation(context, R.anim.show_sponsors);
			Log.d("Slider", "Starting animation handler to show");
			slide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.d("Slider", "Animation show slider started.");

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d("Slider", "Animation show slider ended.");
					handle_content.postDelayed(myhideRunnable, 6000);

				}
			});
			// Becoming VISIBLE here keeps showHandle from rescheduling the tab while it is on
			// screen.
			handle_content.setVisibility(View.VISIBLE);
			handle_content.setAnimation(slide);
			slide.start();
		}
	};

	public enum SponsorsSource {
		SERIES, EVENT
	}

	public SponsorSlidingDrawer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		handler = new Handler();
	}

	/**
	 * The handle and content views exist only after inflation, so the lookups and listener
	 * registration happen here rather than in the constructor; the tab starts GONE so the first
	 * showHandle call can schedule it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = (LinearLayout) getHandle();
		handle_image = (ImageView) handle.findViewById(R.id.handle_image);
		handle_content = (LinearLayout) handle.findViewById(R.id.handle_content);
		content = (LinearLayout) getContent();
		grv = (GridView) content.findViewById(R.id.drawer_grid_sponsors);
		setOnDrawerCloseListener(this);
		setOnDrawerOpenListener(this);

		handle_content.setVisibility(View.GONE);

	}

	/**
	 * Uses mSponsorsSource as it stands at this moment, so setSponsorsSource has to be called
	 * first; otherwise the adapter receives null.
	 */
	public void init() {
		grv.setAdapter(new SponsorGridAdapter(context, mSponsorsSource));

	}

	/**
	 * Acts only while the tab is GONE; any pending show is dropped first, so two calls within 3000
	 * ms still lead to one slide-in, 3000 ms after the last call.
	 */
	public void showHandle() {
		if (handle_content.getVisibility() == View.GONE) {
			Log.d("Slider", "Displaying handler in 3000ms.");
			handler.removeCallbacks(myShowRunnable);
			handler.postDelayed(myShowRunnable, 3000);
		}
	}

	@Override
	public void onDrawerOpened() {
		Log.d("Slider", "onDrawerOpened");
		handle_image.setImageResource(android.R.drawable.arrow_down_float);
		FlurryAgent.logEvent("Looking at the Sponsors page");

	}

	@Override
	public void onDrawerClosed() {
		Log.d("Slider", "onDrawerClosed");
		// Closing queues a hide in 6000 ms; the hide task checks isOpened again when it runs, so
		// reopening the drawer in between keeps the tab.
		handle_content.postDelayed(myhideRunnable, 6000);
		handle_image.setImageResource(android.R.drawable.arrow_up_float);

	}

	/**
	 * Stores the given value; a null source throws NullPointerException at the switch.
	 */
	public void setSponsorsSource(SponsorsSource source) {
		switch (source) {
		case SERIES:
			mSponsorsSource = SponsorsSource.SERIES;
			break;
		case EVENT:
			mSponsorsSource = SponsorsSource.EVENT;
			break;

		default:
			break;
		}

	}
}
