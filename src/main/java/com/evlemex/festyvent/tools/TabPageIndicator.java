/*
 * Builds a bottom tab bar, an overflow "More" panel and a drawer list that all mirror the pages of
 * a bound ViewPager whose adapter must implement TitleProvider. setViewPager makes this view the
 * pager's page-change listener and calls notifyDataSetChanged, which rebuilds every tab from the
 * adapter; setCurrentItem then marks the selected page in all three places. A tab click switches
 * pages, posts camera, mixer or interstitial events on the EventBus, opens login or instruction
 * screens, or starts GetData to fetch an unlock list for a locked tab. setMoreView, setModalView
 * and setDrawerTabsView must be called before notifyDataSetChanged adds More rows or drawer rows
 * to those containers.
 */
package com.evlemex.festyvent.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.bus.OpenCamera;
import com.evlemex.festyvent.tools.bus.OpenMixer;
import com.evlemex.festyvent.tools.bus.ShowInterstitial;
import com.evlemex.festyvent.tools.bus.UserUpdate;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.MainViewPagerAdapter;
import com.evlemex.festyvent.view.optionalViews.InstructionsView;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class TabPageIndicator extends LinearLayout implements PageIndicator {

	/**
	 * Horizontal row of bottom tabs; when the bar overflows, child 4 is the More button and every
	 * page from index 4 on moves into the More panel.
	 */
	protected final LinearLayout mTabLayout;
	protected final LayoutInflater mInflater;

	private ViewPager mViewPager;
	private LinearLayout mTabsView;
	private LinearLayout mMoreView;
	private View mModalView;
	private DrawerLayout mDrawerLayout;

	/**
	 * Rows of the More panel, each holding up to four tabs; notifyDataSetChanged adds them to
	 * mMoreView last row first.
	 */
	private ArrayList<LinearLayout> moreViewLines;
	/**
	 * Drawer entries, one per page the MainViewPagerAdapter marks as drawer-visible; empty for any
	 * other adapter.
	 */
	private ArrayList<DrawerTab> drawerTabs;

	private ViewPager.OnPageChangeListener mListener;

	private Runnable mTabSelector;

	/**
	 * Pager index last passed to setCurrentItem; it can exceed the bottom tab count because tabs
	 * in the More panel keep their pager index.
	 */
	private int mSelectedTabIndex;

	private int mMaxTabWidth;
	/**
	 * Shown while GetData runs and dismissed at the start of onPostExecute; a newer click replaces
	 * the reference.
	 */
	private ProgressDialog pd;
	private Context context;

	/**
	 * "unlockedTabs" preferences keyed by tab type name; true means the tab was unlocked, so later
	 * clicks skip the unlock fetch.
	 */
	private SharedPreferences prefs;

	/**
	 * Handles a click on a bottom or More-panel TabView: it picks exactly one action from the
	 * tab's adapter type, then may post an interstitial and finally may open the instructions
	 * screen.
	 */
	protected final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			final TabView tabView = (TabView) arg0;

			Intent instructionsIntent = null;

			String[] menuOverridesOrder;
			// The sticky ApplicationLevel event chooses the config array; series_tabconfig is used
			// only in a gold app at top level, tabconfig in every other case.
			ApplicationLevel appLevel = EventBus.getDefault().getStickyEvent(ApplicationLevel.class);
			if ((appLevel != null) && FestyventApplication.isGoldApp()) {
				if (appLevel.isTopLevel()) {
					menuOverridesOrder = getContext().getResources().getStringArray(R.array.series_tabconfig);
				}
				else {
					menuOverridesOrder = getContext().getResources().getStringArray(R.array.tabconfig);
				}
			}
			else {
				menuOverridesOrder = getContext().getResources().getStringArray(R.array.tabconfig);
			}

			// Child 1 of the inflated tab layout is the TextView; its text "More" is how the
			// overflow button is recognised below.
			TextView textView = (TextView) tabView.getChildAt(1);

			// Per-index chance out of 100 of showing an interstitial; roll is 0 to 99, so a chance
			// of 30 fires on rolls 0 to 29.
			int[] menuOverridesOrderChance = getContext().getResources().getIntArray(R.array.tabconfig_ad_chance);

			Random r = new Random();
			int roll = r.nextInt(100);

			boolean isMore = false;

			// The index is clamped to 4 so a tab inside the More panel logs the config entry of
			// the More slot.
			Log.d("TabPager", "Buttin pressed: " + menuOverridesOrder[tabView.getIndex() > 4 ? 4 : tabView.getIndex()]);

			final TitleProvider adapter = (TitleProvider) mViewPager.getAdapter();

			// Each typed array lists string-array resources whose element 0 is a tab type name;
			// entries without a resource id stay null in the arrays built below.
			final TypedArray ta = getContext().getResources().obtainTypedArray(R.array.MultipleTabs);
			final TypedArray taSpotify = getContext().getResources().obtainTypedArray(R.array.spotifyTabs);
			final TypedArray taLiveCasts = getContext().getResources().obtainTypedArray(R.array.livecastTabs);

			final int n = ta.length();

			final String[][] multipleTabs = new String[n][];

			for (int i = 0; i < n; ++i) {
				int id = ta.getResourceId(i, 0);
				if (id > 0) {
					multipleTabs[i] = getContext().getResources().getStringArray(id);
				}
			}

			int spotifyCount = taSpotify.length();
			final String[][] spotifyTabs = new String[spotifyCount][];

			for (int i = 0; i < spotifyCount; ++i) {
				int id = taSpotify.getResourceId(i, 0);
				if (id > 0) {
					spotifyTabs[i] = getContext().getResources().getStringArray(id);
				}
			}

			spotifyCount = taLiveCasts.length();
			final String[][] liveCastTabs = new String[spotifyCount][];

			for (int i = 0; i < spotifyCount; ++i) {
				int id = taLiveCasts.getResourceId(i, 0);
				if (id > 0) {
					liveCastTabs[i] = getContext().getResources().getStringArray(id);
				}
			}

			ta.recycle();
			taSpotify.recycle();
			taLiveCasts.recycle();

			String[] vipTab = null;
			String[] spotifyTab = null;
			String[] liveCastTab = null;

			Boolean showDialog = true;

			Log.e("ADAPTER TYPE", adapter.getType(tabView.getIndex()));

			// Later matches overwrite earlier ones; showDialog turns false once prefs records this
			// type as unlocked, which routes the click past the unlock branch.
			for (String[] tab : multipleTabs) {
				if (adapter.getType(tabView.getIndex()).equals(tab[0])) {
					vipTab = tab;
					showDialog = !prefs.getBoolean(tab[0], false);
				}
			}

			for (String[] tab : spotifyTabs) {
				if (adapter.getType(tabView.getIndex()).equals(tab[0])) {
					spotifyTab = tab;
				}
			}

			for (String[] tab : liveCastTabs) {
				if (adapter.getType(tabView.getIndex()).equals(tab[0])) {
					liveCastTab = tab;
				}
			}


			// Instruction arrays hold name, title, image and description at elements 0 to 3,
			// passed to InstructionsView as extras.
			TypedArray instructionTabsArray = context.getResources().obtainTypedArray(R.array.instructions);
			int instructionTabsLength = instructionTabsArray.length();
			String[][] instructionTabs = new String[instructionTabsLength][];
			for (int i = 0; i < instructionTabsLength; ++i) {
				int id = instructionTabsArray.getResourceId(i, 0);
				if (id > 0) {
					instructionTabs[i] = context.getResources().getStringArray(id);
				}
			}
			instructionTabsArray.recycle();


			String[] instructionTab = null;

			for (String[] tab : instructionTabs) {
				if (adapter.getType(tabView.getIndex()).equals(tab[0])) {
					instructionTab = tab;
				}
			}


			if (instructionTab != null) {
				SharedPreferences preferences = context.getSharedPreferences("sharedPrefs", 0);
				// The screen keeps showing until "instructions_" plus the tab name is stored as
				// false in "sharedPrefs"; an absent key counts as true.
				boolean show = preferences.getBoolean("instructions_" + instructionTab[0], true);

				if (show) {
					instructionsIntent = new Intent(context, InstructionsView.class);
					instructionsIntent.putExtra("name", instructionTab[0]);
					instructionsIntent.putExtra("title", instructionTab[1]);
					instructionsIntent.putExtra("description", instructionTab[3]);
					instructionsIntent.putExtra("image", instructionTab[2]);
				}
			}


			// The More button exists only when the config has more than five entries and sits at
			// index 4; clicking it toggles the panel and the modal together, cancels instructions
			// and skips the ad.
			if (menuOverridesOrder.length > 5 && tabView.getIndex() == 4 && textView.getText().equals("More")) {

				instructionsIntent = null;
				isMore = true;

				mMoreView.setVisibility(mMoreView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				mModalView.setVisibility(mModalView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

				// A selected index above 4 belongs to the More panel, so the bar highlights the
				// More tab at position 4 for it.
				final View currentTab = mTabLayout.getChildAt(mSelectedTabIndex > 4 ? 4 : mSelectedTabIndex);
				final View moreTab = mTabLayout.getChildAt(4);

				if (mMoreView.getVisibility() == View.VISIBLE) {
					currentTab.setSelected(false);
					moreTab.setSelected(true);
				}
				else {
					moreTab.setSelected(false);
					currentTab.setSelected(true);
				}
			}
			else if (adapter.getType(tabView.getIndex()).equals("CAMERA")) {
				EventBus.getDefault().post(new OpenCamera());

				mMoreView.setVisibility(View.GONE);
				mModalView.setVisibility(View.GONE);
			}
			else if (adapter.getType(tabView.getIndex()).equals("MIXER")) {
				Log.d("TabPager", "Mixer pressed");
				EventBus.getDefault().post(new OpenMixer());

				mMoreView.setVisibility(View.GONE);
				mModalView.setVisibility(View.GONE);
			}
			else if (vipTab != null && vipTab[2] != null && !vipTab[2].equals("") && showDialog) {

				ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

				if (user == null && vipTab[5].equals("true")) {

					instructionsIntent = null;
					Intent intent = new Intent(context, LoginUserActivity.class);
					context.startActivity(intent);
				}
				else {
					pd = new ProgressDialog(getContext());
					pd.setMessage(getContext().getString(R.string.loading));
					pd.setCancelable(false);
					pd.show();

					String email = "";

					if (user != null) {
						email = user.getEmailAddress();
					}

					GetData getData = new GetData();
					// Parameter order must match doInBackground: type name, URL, tab index as
					// text, then the user's email or an empty string.
					getData.execute(vipTab[0], vipTab[2], String.format("%d", tabView.getIndex()), email);
				}
			}
			else if (spotifyTab != null && spotifyTab[6] != null && spotifyTab[6].equals("true")) {

				ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

				if (user == null) {

					instructionsIntent = null;
					Intent intent = new Intent(context, LoginUserActivity.class);
					context.startActivity(intent);
				}
				else {
					mViewPager.setCurrentItem(tabView.getIndex());
				}

				if (mMoreView != null && mModalView != null) {
					mMoreView.setVisibility(View.GONE);
					mModalView.setVisibility(View.GONE);
				}
			}
			else if (liveCastTab != null && liveCastTab[5] != null && liveCastTab[5].equals("true")) {

				ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

				if (user == null) {

					instructionsIntent = null;
					Intent intent = new Intent(context, LoginUserActivity.class);
					context.startActivity(intent);
				}
				else {
					mViewPager.setCurrentItem(tabView.getIndex());
				}

				if (mMoreView != null && mModalView != null) {
					mMoreView.setVisibility(View.GONE);
					mModalView.setVisibility(View.GONE);
				}
			}
			else {
				// Plain tab: switch the pager and close the More panel if those views were set.
				mViewPager.setCurrentItem(tabView.getIndex());

				if (mMoreView != null && mModalView != null) {
					mMoreView.setVisibility(View.GONE);
					mModalView.setVisibility(View.GONE);
				}
			}

			// The ad is skipped for the More button and for any index beyond the chance array, so
			// short arrays never overflow here.
			if (tabView.getIndex() < menuOverridesOrderChance.length && roll < menuOverridesOrderChance[tabView.getIndex()] && !isMore) {
				EventBus.getDefault().post(new ShowInterstitial());
			}

			// Instructions start last, after any page switch; the More, login and unlock-required
			// branches cleared the intent earlier.
			if (instructionsIntent != null) {
				context.startActivity(instructionsIntent);
			}

		}
	};


	public void setDrawerLayout(DrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Creates the inner tab row and reads the unlock preferences; no tabs exist until a ViewPager
	 * is bound through setViewPager.
	 */
	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		this.context = context;

		mInflater = LayoutInflater.from(context);
		mTabLayout = new LinearLayout(getContext());
		moreViewLines = new ArrayList<LinearLayout>();
		drawerTabs = new ArrayList<DrawerTab>();

		prefs = getContext().getSharedPreferences("unlockedTabs", Context.MODE_PRIVATE);

		addView(mTabLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Inflates a TabView, applies its background while ignoring any exception from setBackground,
	 * and adds it with weight 1 so bottom tabs share the width equally.
	 */
	protected void addTab(int image, Drawable background, String text, String textColour, String urlOverride, int index) {

		TabView tabView = (TabView) mInflater.inflate(R.layout.tab_custom_view, null);

		try {
			tabView.setBackground(background);
		} catch (Exception ignore) {}

		tabView.init(this, image, text, textColour, urlOverride, index);

		tabView.setOnClickListener(mTabClickListener);

		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

	}

	/**
	 * Same as addTab but appends to the newest More row, so notifyDataSetChanged must have created
	 * a row first; get(size - 1) fails on an empty list.
	 */
	protected void addTabInMore(int image, Drawable background, String text, String textColour, String urlOverride, int index) {

		TabView tabView = (TabView) mInflater.inflate(R.layout.tab_custom_view, null);

		try {
			tabView.setBackground(background);
		} catch (Exception ignore) {}

		tabView.init(this, image, text, textColour, urlOverride, index);

		tabView.setOnClickListener(mTabClickListener);

		LinearLayout layout = moreViewLines.get(moreViewLines.size() - 1);

		layout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

	}

	/**
	 * Scroll callbacks are forwarded to the listener set through setOnPageChangeListener, because
	 * this view occupies the pager's own listener slot.
	 */
	public void onPageScrollStateChanged(int arg0) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(arg0);
		}

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (mListener != null) {
			mListener.onPageScrolled(arg0, arg1, arg2);
		}

	}

	/**
	 * Highlights are updated before the outer listener hears of the page change.
	 */
	public void onPageSelected(int arg0) {
		setCurrentItem(arg0);
		if (mListener != null) {
			mListener.onPageSelected(arg0);
		}

	}

	public void setMoreView(LinearLayout view) {
		mMoreView = view;
	}

	/**
	 * Tapping the modal closes the More panel and moves the highlight from the More tab at 4 back
	 * to the current tab; it needs mMoreView set and a bottom tab at position 4.
	 */
	public void setModalView(View view) {
		mModalView = view;
		mModalView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoreView.setVisibility(View.GONE);
				mModalView.setVisibility(View.GONE);

				final View currentTab = mTabLayout.getChildAt(mSelectedTabIndex > 4 ? 4 : mSelectedTabIndex);
				mTabLayout.getChildAt(4).setSelected(false);
				currentTab.setSelected(true);

			}
		});
	}

	public void setDrawerTabsView(LinearLayout layout) {
		mTabsView = layout;
	}

	@Override
	public void setViewPager(ViewPager view) {

		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		if (!(adapter instanceof TitleProvider)) {
			throw new IllegalStateException("ViewPager adapter must implement TitleProvider to be used with TitlePageIndicator.");
		}

		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		MainViewPagerAdapter adapter = null;
		mTabLayout.removeAllViews();
		final TitleProvider titleAdapter = (TitleProvider) mViewPager.getAdapter();
		final int count = ((PagerAdapter) titleAdapter).getCount();

		int countDrawerVisible = count;

		if (MainViewPagerAdapter.class.equals(mViewPager.getAdapter().getClass()) || RootViewPagerAdapter.class.equals(mViewPager.getAdapter().getClass())) {
			adapter = (MainViewPagerAdapter) mViewPager.getAdapter();
			countDrawerVisible = adapter.getBottomItemCount();
		}

		Boolean showMore = false;

		if (countDrawerVisible > 5) {
			showMore = true;
		}

		int buttonsInMore = 0;

		moreViewLines.clear();

		drawerTabs.clear();

		final TypedArray ta = context.getResources().obtainTypedArray(R.array.MultipleTabs);

		final int n = ta.length();

		final String[][] multipleTabs = new String[n][];

		for (int i = 0; i < n; ++i) {
			final int id = ta.getResourceId(i, 0);
			if (id > 0) {
				multipleTabs[i] = context.getResources().getStringArray(id);
			}
		}

		final TypedArray taWeb = context.getResources().obtainTypedArray(R.array.WebPageTabs);

		final int m = taWeb.length();

		final String[][] webViews = new String[m][];

		for (int i = 0; i < m; ++i) {
			final int id = taWeb.getResourceId(i, 0);
			if (id > 0) {
				webViews[i] = context.getResources().getStringArray(id);
			}
		}

		ta.recycle();
		taWeb.recycle();

		// Drawer click: like the bar handler but without login, instructions or More handling;
		// GetData receives only three parameters, so the email is empty and no email match can
		// occur.
		OnClickListener tabClick = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DrawerTab tabView = (DrawerTab) arg0;

				String[] menuOverridesOrder;

				if (FestyventApplication.isGoldApp()) {
					menuOverridesOrder = getContext().getResources().getStringArray(R.array.series_tabconfig);
				}
				else {
					menuOverridesOrder = getContext().getResources().getStringArray(R.array.tabconfig);
				}

				int[] menuOverridesOrderChance = getContext().getResources().getIntArray(R.array.tabconfig_ad_chance);

				Random r = new Random();
				int roll = r.nextInt(100);

				final TitleProvider adapter = (TitleProvider) mViewPager.getAdapter();

				// The ad chance index is clamped to 4, so every drawer entry past index 4 shares
				// the chance of slot 4.
				if (roll < menuOverridesOrderChance[tabView.getIndex() > 4 ? 4 : tabView.getIndex()]) {
					EventBus.getDefault().post(new ShowInterstitial());
				}

				final TypedArray ta = getContext().getResources().obtainTypedArray(R.array.MultipleTabs);

				final int n = ta.length();

				final String[][] multipleTabs = new String[n][];

				for (int i = 0; i < n; ++i) {
					final int id = ta.getResourceId(i, 0);
					if (id > 0) {
						multipleTabs[i] = getContext().getResources().getStringArray(id);
					}
				}

				ta.recycle();

				String[] vipTab = null;

				Boolean showDialog = true;

				for (String[] tab : multipleTabs) {
					if (adapter.getType(tabView.getIndex()).equals(tab[0])) {
						vipTab = tab;
						showDialog = !prefs.getBoolean(tab[0], false);
					}
				}

				if (adapter.getType(tabView.getIndex()).equals("CAMERA")) {
					EventBus.getDefault().post(new OpenCamera());
				}
				else if (adapter.getType(tabView.getIndex()).equals("MIXER")) {
					Log.d("TabPager", "Mixer pressed");
					EventBus.getDefault().post(new OpenMixer());
				}
				else if (vipTab != null && vipTab[2] != null && !vipTab[2].equals("") && showDialog) {

					pd = new ProgressDialog(getContext());
					pd.setMessage(getContext().getString(R.string.loading));
					pd.setCancelable(false);
					pd.show();

					GetData getData = new GetData();
					getData.execute(vipTab[0], vipTab[2], String.format("%d", tabView.getIndex()));
				}
				else {
					// The left drawer is closed before switching pages so the selected page is
					// visible.
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					}
					mViewPager.setCurrentItem(tabView.getIndex());
				}
			}
		};

		// Example with 11 pages, all visible and showMore true: i = 4 adds the More button and
		// starts row 1, pages 4 to 7 fill it, i = 8 finds buttonsInMore at 4 and starts row 2,
		// which then holds pages 8 to 10.
		for (int i = 0; i < count; i++) {

			// buttonsInMore only rises when showMore is true, so new rows are started only in
			// overflow mode.
			if ((i == 4 && showMore) || buttonsInMore == 4) {

				if (i == 4) {
					addTab(R.drawable.tab_bar_more, titleAdapter.getBgn(i), "More", titleAdapter.getTextColor(), "", i);
				}
				buttonsInMore = 0;
				moreViewLines.add(new LinearLayout(getContext()));
			}

			// Drawer entries need a MainViewPagerAdapter; without one every page goes to the bar
			// or the More panel.
			if ((adapter != null && adapter.isDrawerMenuItemVisible(i))) {
				DrawerTab tabView = (DrawerTab) mInflater.inflate(R.layout.drawer_tab, null);

				tabView.init(this, i, titleAdapter.getTitle(i));

				tabView.setOnClickListener(tabClick);

				drawerTabs.add(tabView);
			}

			// A page hidden from the expanded menu gets no bar or panel tab but may still have a
			// drawer entry.
			if ((adapter == null || adapter.isExpendedMenuItemVisible(i))) {
				if (i >= 4 && showMore) {
					buttonsInMore++;
					addTabInMore(titleAdapter.getImage(i), titleAdapter.getBgn(i), titleAdapter.getTitle(i), titleAdapter.getTextColor(), titleAdapter.getOverrideIcon(i), i);
				}
				else {
					addTab(titleAdapter.getImage(i), titleAdapter.getBgn(i), titleAdapter.getTitle(i), titleAdapter.getTextColor(), titleAdapter.getOverrideIcon(i), i);
				}
			}
		}

		// Both containers are emptied only when both are set, so earlier rows are not duplicated
		// on a rebuild.
		if (mTabsView != null && mMoreView != null) {
			mTabsView.removeAllViews();
			mMoreView.removeAllViews();
		}

		// The last More row is padded with blank TabViews up to four so its tabs keep the width of
		// full rows; in the 11-page example row 2 has 3 tabs and gets one blank at position 3. A
		// single row is left unpadded.
		if (moreViewLines.size() > 1) {

			LinearLayout row = moreViewLines.get(moreViewLines.size() - 1);

			for (int i = row.getChildCount(); i < 4; ++i) {

				TabView dummyView = new TabView(getContext(), null);
				dummyView.setBackground(titleAdapter.getBgn(0));
				row.addView(dummyView, i, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			}
		}

		for (DrawerTab layout : drawerTabs) {
			mTabsView.addView(layout);
		}

		// Rows are added last row first, so the row holding pages 4 to 7 becomes the final child
		// of mMoreView.
		for (int i = moreViewLines.size() - 1; i >= 0; --i) {
			mMoreView.addView(moreViewLines.get(i));
		}

		// An index greater than count becomes count - 1 after the page count shrinks; an index
		// equal to count is kept.
		if (mSelectedTabIndex > count) {
			mSelectedTabIndex = count - 1;
		}

		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item ||  (i+1 == tabCount && item >= tabCount));
			child.setSelected(isSelected);
		}

		int tabs = 0;
		for (LinearLayout layout : moreViewLines) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View child = layout.getChildAt(i);
				// A row child maps to page 4 plus its position plus the children in earlier rows;
				// with 4 tabs in row 1, child 1 of row 2 maps to page 9. Blank padding views are
				// counted too.
				final boolean isSelected = (i + 4 + tabs == item);
				child.setSelected(isSelected);
			}
			tabs += layout.getChildCount();
		}

		// Drawer entries match on the index stored by DrawerTab.init, not on their position in the
		// list.
		for (DrawerTab layout : drawerTabs) {
			layout.setSelected((item == layout.getIndex()));
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Downloads the unlock list for a locked tab and, back on the UI thread, opens the tab, shows
	 * an error toast, or shows a code dialog.
	 */
	public class GetData extends AsyncTask<String, Void, String> {

		private String urlString;
		private int index;
		private String tabName;
		private String email;

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			String result = "";
			tabName = params[0];
			urlString = params[1];
			index = Integer.parseInt(params[2]);
			// The drawer menu starts this task without an email
			email = params.length > 3 ? params[3] : "";

			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();

				if (200 == urlConnection.getResponseCode()) {
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());

					if (null != in) {
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

						String line;
						while ((line = bufferedReader.readLine()) != null) {
							result += line;
						}
					}

					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			if (result.equals("")) {
				Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
			}
			else {

				final Dialog unlockTab = new Dialog(TabPageIndicator.this.getContext());

				unlockTab.setCanceledOnTouchOutside(false);
				unlockTab.setCancelable(false);

				final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				// The body is Base64; it is decoded and read as UTF-8 text before parsing.
				byte[] data = Base64.decode(result, Base64.DEFAULT);
				String decoded = "";
				try {
					decoded = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// An empty decoded list means no code is required, so the tab opens at once,
				// though nothing is stored in prefs.
				if (decoded.equals("")) {
					mViewPager.setCurrentItem(index);

					mMoreView.setVisibility(View.GONE);
					mModalView.setVisibility(View.GONE);

					super.onPostExecute(result);
				}
				else {
					String[] splitted = decoded.split("(\\r\\n|\\n)");
					final HashMap<String, String> map = new HashMap<String, String>();

					for (String str : splitted) {

						String[] split = str.split("\\,");

						if (split.length >= 2) {
							map.put(split[0], split[1]);
						}
					}

					// No usable line yields a format toast and the tab stays closed.
					if (map.size() < 1) {
						Toast.makeText(getContext(), R.string.wrong_format, Toast.LENGTH_SHORT).show();
						super.onPostExecute(result);
					}
					else if (!email.equals("") && map.containsKey(email)) {

						mViewPager.setCurrentItem(index);

						mMoreView.setVisibility(View.GONE);
						mModalView.setVisibility(View.GONE);

						// Storing the tab name as unlocked is what makes later clicks compute
						// showDialog as false and skip GetData.
						prefs.edit().putBoolean(tabName, true).apply();

						ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
						if (user != null) {
							Set<String> unlocked = user.getTabsUnlocked();

							if (unlocked == null) {
								unlocked = new HashSet<String>();
							}

							unlocked.add(map.get(email));

							// Only the unlocked set is sent in the UserUpdate; the other three
							// arguments are null.
							EventBus.getDefault().post(new UserUpdate(null, null, null, unlocked));
						}

						super.onPostExecute(result);
					}
					else {
						// Otherwise the user is asked for a code; any value in the map is
						// accepted.
						unlockTab.setContentView(R.layout.dialog_unlock_tab);

						final TextView title = (TextView) unlockTab.findViewById(R.id.unlock_title);
						final EditText password = (EditText) unlockTab.findViewById(R.id.unlock_password);
						ImageView close = (ImageView) unlockTab.findViewById(R.id.unlock_close);
						final Button unlock = (Button) unlockTab.findViewById(R.id.unlock_button);

						SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
						// With a themed sticky SingleEvent the dialog uses black text and the
						// theme colours for the button; parseColor throws on a malformed colour
						// string.
						if (event != null && event.getTheme() != null) {

							title.setTextColor(Color.BLACK);
							password.setTextColor(Color.BLACK);

							unlock.setBackgroundColor(Color.parseColor(event.getTheme().getSecondaryColour()));
							unlock.setTextColor(Color.parseColor(event.getTheme().getTextColour()));
						}

						// Closing hides the keyboard, then dismisses without unlocking the tab.
						close.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

								unlockTab.dismiss();
							}
						});

						unlock.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String pass = password.getText().toString();

								// Only values are compared, not keys; on a match the entered code
								// itself is added to the user's unlocked set.
								if (map.containsValue(pass)) {
									mViewPager.setCurrentItem(index);

									mMoreView.setVisibility(View.GONE);
									mModalView.setVisibility(View.GONE);

									prefs.edit().putBoolean(tabName, true).apply();

									ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
									if (user != null) {
										Set<String> unlocked = user.getTabsUnlocked();

										if (unlocked == null) {
											unlocked = new HashSet<String>();
										}

										unlocked.add(pass);

										EventBus.getDefault().post(new UserUpdate(null, null, null, unlocked));
									}

									imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

									unlockTab.dismiss();
								}
								else {
									Toast.makeText(getContext(), R.string.unlock_wrong_code, Toast.LENGTH_SHORT).show();
								}
							}
						});

						title.setText(tabName);
						unlockTab.show();
						password.requestFocus();

						// The keyboard is forced open for the code field; both close and unlock
						// hide it again.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

						super.onPostExecute(result);
					}
				}
			}
		}
	}

	/**
	 * A bar or More-panel button bound to one pager index by init; the shared click listener reads
	 * that index.
	 */
	public static class TabView extends LinearLayout {
		private TabPageIndicator mParent;
		private int mIndex;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public TabView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Text colour comes from textColour, falling back to white when parsing fails; the same
		 * colour tints the drawable through SRC_ATOP. A non-empty overrideImage is then loaded
		 * into the same ImageView by CustomImageWrapper.
		 */
		public void init(TabPageIndicator parent, int image, String text, String textColour, String overrideImage, int index) {
			mParent = parent;
			mIndex = index;
			final TextView textView = (TextView) findViewById(R.id.tabTextView);
			textView.setText(text);
			int col;
			try {
				col = Color.parseColor(textColour);
			} catch (Exception e) {
				col = Color.parseColor("#ffffff");
			}
			textView.setTextColor(col);

			ImageView imageView = (ImageView) findViewById(R.id.tabImageView);
			// An image id of 0 leaves the layout's own image unchanged.
			if (image != 0) {
				Drawable imageDrawable = getContext().getResources().getDrawable(image);
				imageDrawable.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
				imageView.setImageDrawable(imageDrawable);
			}

			if (overrideImage != null && !overrideImage.isEmpty()) {
				CustomImageWrapper.displayImage(overrideImage, imageView, true);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * A drawer row holding a pager index and title; setCurrentItem selects it when its index
	 * equals the current page.
	 */
	public static class DrawerTab extends RelativeLayout {
		private TabPageIndicator mParent;
		private int mIndex;

		public DrawerTab(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * The index is set after the title, and a row never initialised keeps index 0.
		 */
		public void init(TabPageIndicator parent, int index, String title) {
			mParent = parent;

			final Text textView = (Text) findViewById(R.id.tab_name);
			textView.setText(title);

			mIndex = index;
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
