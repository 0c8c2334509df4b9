/*
 * Shows an event's areas and their lineups one day at a time in an expandable list, with day
 * arrows, a row of dot indicators, a sponsor grid as the list footer and a sponsor drawer. Views
 * are found in onCreateView, and onStart then registers for sticky EventBus events. The sticky
 * SingleEvent arrives in onEventMainThread, which calls updateWithEventData to build the list
 * adapter and pick a day, and setCurrentDate then redraws the label and dots and asks the adapter
 * which area to expand. Tabs listed in the PermanentPerformances array skip day navigation
 * entirely. The chosen day and expanded area travel through a sticky EventLocationsFragmentStatic
 * posted in onSaveInstanceState.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.SponsorGridAdapter;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.EventListExpanded;
import com.evlemex.festyvent.tools.bus.EventLocationsFragmentStatic;
import com.evlemex.festyvent.tools.bus.LocationToStageAndDay;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.flurry.android.FlurryAgent;
import com.ibm.icu.text.RuleBasedNumberFormat;

import de.greenrobot.event.EventBus;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventVipFragment extends Fragment {

	/**
	 * Zero-based index into days; -1 means no day has been chosen or restored yet.
	 */
	private int current_day = -1;
	private ArrayList<Date> days;
	private SingleEvent event;
	private	GridView grv;
	private ExpandableListView lv;
	private Text date_text;
	private ImageView next_date, previous_date;
	/**
	 * Holds days.size() once data loads, and is the wrap bound for the arrow buttons.
	 */
	private int number_of_days_between;
	private LinearLayout top_bar, indicator;
	private Boolean isVisibleToUser;
	private String tabName;
	private SponsorSlidingDrawer someDrawer;
	private String primaryColour;
	private String secondaryColour;
	private String textColour;
	private EventsLocationsExpandableListAdapter eventsLocationsExpandableListAdapter;
	private Boolean isPermanent;
	/**
	 * Group id to re-expand after the adapter is rebuilt; -1 when nothing was saved.
	 */
	private long lastExpandedArea=-1;
	/**
	 * Shared spell-out formatter built once for the default locale at class load, used by
	 * numToWord to turn day numbers into words.
	 */
	static RuleBasedNumberFormat formatter = new RuleBasedNumberFormat(Locale.getDefault(), RuleBasedNumberFormat.SPELLOUT);


	public EventVipFragment(){
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			tabName = getArguments().getString("tabName");
		}
		// A tab counts as permanent when its name appears in this resource array; a null tabName
		// never matches.
		String[] permanentTabs = getResources().getStringArray(R.array.PermanentPerformances);
		isPermanent = Arrays.asList(permanentTabs).contains(tabName);
		View rootView = inflater.inflate(R.layout.fragment_event_vip, container, false);
		// The merch layout is inflated without a parent because it is only ever added as the list
		// footer below.
		View merchView = inflater.inflate(R.layout.fragment_event_merch, null);

		date_text = (Text) rootView.findViewById(R.id.fragment_locations_date_text);
		next_date = (ImageView) rootView.findViewById(R.id.fragment_locations_next_date);
		previous_date = (ImageView) rootView.findViewById(R.id.fragment_locations_previous_date);
		top_bar = (LinearLayout) rootView.findViewById(R.id.rel_lay_gen);
		indicator = (LinearLayout) rootView.findViewById(R.id.indicator);
		lv  = (ExpandableListView)rootView.findViewById(R.id.expandable_list);
		grv = (GridView) merchView.findViewById(R.id.merch_grid_sponsors);
		someDrawer = (SponsorSlidingDrawer) rootView.findViewById(R.id.performers_sliding_drawer);

		//SHOW/HIDE SPONSOR DRAWER
		if(FestyventApplication.hasSponsorDrawer()){
			someDrawer.setVisibility(View.VISIBLE);
			someDrawer.showHandle();
		}
		else{
			someDrawer.setVisibility(View.GONE);
		}


		next_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forward: with 3 days, index 2 becomes 3, which equals the count and resets
				// to 0.
				current_day++;
				if(current_day == number_of_days_between)
					current_day = 0;
				setCurrentDate();
			}
		});

		previous_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps backward: from index 0 it goes to -1 and is reset to the last day, 2 for 3
				// days.
				current_day--;
				if(current_day == -1)
					current_day = number_of_days_between-1;
				setCurrentDate();
			}
		});

		if(isPermanent){
			top_bar.setVisibility(View.GONE);
		}

		// Clears any saved day and area posted earlier, before the sticky events for this view are
		// delivered.
		EventBus.getDefault().removeStickyEvent(EventLocationsFragmentStatic.class);
		lv.addFooterView(merchView);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// If this fragment is in focus and we have a valid event, show the sponsor drawer handle on silver apps.
		if (isVisibleToUser && event != null) {
			if(FestyventApplication.isSilverApp())	someDrawer.showHandle();
		}
		
		if (isVisibleToUser && getView() != null) {
			FlurryAgent.logEvent("Viewing the "+tabName+" screen");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration delivers the latest sticky SingleEvent at once, so the handlers
		// below can run during onStart; they rely on the views found in onCreateView.
		EventBus.getDefault().registerSticky(this);
		FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(SingleEvent event) {
		this.event = event;
		updateWithEventData();
		grv.setAdapter(new SponsorGridAdapter(getActivity(), event,tabName));

		// If there is stuff here to show, set up the sliding drawer
        if (event.getSponsors().size() > 0) {
            someDrawer.setSponsorsSource(SponsorSlidingDrawer.SponsorsSource.EVENT);
            someDrawer.init();
        }
		else {
			someDrawer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (eventsLocationsExpandableListAdapter != null && !isPermanent) {
			// Saves the last expanded section and day as a sticky event that updateWithEventData
			// reads back and removes on the next SingleEvent; permanent tabs save nothing because
			// they have no day navigation.
			EventBus.getDefault().postSticky(new EventLocationsFragmentStatic(eventsLocationsExpandableListAdapter.getLastExpandedSectionId(), current_day));
		}
	}

	/**
	 * Permanent tabs get an adapter filtered by tab name only. Other tabs need official start and
	 * end strings and non-null areas before any list is built, and otherwise leave the list as it
	 * was.
	 */
	private void updateWithEventData() {
		setCustomColors();
		if(isPermanent) {
			eventsLocationsExpandableListAdapter = new EventsLocationsExpandableListAdapter(getActivity(), event);
			lv.setAdapter(eventsLocationsExpandableListAdapter);
			eventsLocationsExpandableListAdapter.setPermanentPerformances(tabName);
		}
		else {

			// Restores the saved day and area once, then removes the sticky event so a later event
			// does not reapply it.
			EventLocationsFragmentStatic eventLocationsFragmentStatic = EventBus.getDefault().getStickyEvent(EventLocationsFragmentStatic.class);
			if(eventLocationsFragmentStatic != null) {
				current_day = eventLocationsFragmentStatic.getCurrentDay();
				lastExpandedArea = eventLocationsFragmentStatic.getCurrentArea();
				EventBus.getDefault().removeStickyEvent(EventLocationsFragmentStatic.class);
			}
			if (event.getOfficialStartString() != null && event.getOfficialEndString() != null) {
				days = event.getUniqueLineupDays(getActivity().getApplicationContext());
				// A current_day of -1 counts as unset and is replaced by today's day index;
				// a chosen or restored day 0 is kept.
				if(current_day==-1)
					current_day = getCurrentDay();
				if(event.getAreas()!=null) {
					if(days.size()>0) {
						
						eventsLocationsExpandableListAdapter = new EventsLocationsExpandableListAdapter(getActivity(), event);
						lv.setAdapter(eventsLocationsExpandableListAdapter);
						if(event.getAreas().size()==1){
							// With a single area, consuming group clicks keeps that one group from
							// being toggled by taps.
							lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
									return true;
								}
							});
						}
						
						eventsLocationsExpandableListAdapter.setLastExpandedSectionId(lastExpandedArea);
						number_of_days_between = days.size();
						// The arrows are only made visible here, when there is more than one day
						// to move between.
						if(number_of_days_between>1){
							next_date.setVisibility(View.VISIBLE);
							previous_date.setVisibility(View.VISIBLE);
						}
						setCurrentDate();
					}
					else{
						date_text.setText("There is no data");
					}

				}
			}

		}
	}

	public void onEventMainThread(ServerUser serverUser) {
		// Forwards user updates to the adapter; nothing happens before the first event has built
		// it.
		if (eventsLocationsExpandableListAdapter != null) {
			eventsLocationsExpandableListAdapter.onEventMainThread(serverUser);
		}
	}

	public void onEventMainThread(EventListExpanded eventListExpaned) {
		if (eventsLocationsExpandableListAdapter == null) return;
		// Collapses every group except the reported index, so at most one group stays open.
		for (int i = 0; i < eventsLocationsExpandableListAdapter.getGroupCount(); i++) {
			if (i != eventListExpaned.getExpandedView()) {
				lv.collapseGroup(i);
			}
		}
	}

	private void setCurrentDate(){
		// Dots are rebuilt on each call, one per day; the current day's dot is tinted with the
		// text colour and the others with the primary colour.
		indicator.removeAllViews();
		Drawable whiteIcon =  getActivity().getResources().getDrawable(R.drawable.indicator_white);
		Drawable blackIcon =  getActivity().getResources().getDrawable(R.drawable.indicator_white);
		setCustomColors();
		if(whiteIcon!=null){
			// mutate() gives each drawable its own state, so the colour filter does not change
			// other uses of the same resource.
			whiteIcon = whiteIcon.mutate();
			whiteIcon.setColorFilter(Color.parseColor(primaryColour), PorterDuff.Mode.MULTIPLY);
		}
		if(blackIcon!=null){
			blackIcon = blackIcon.mutate();
			blackIcon.setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
		}
		for(int i =0;i<this.number_of_days_between;i++){
			ImageView indicator_icon = new ImageView(getActivity());
			if(i==current_day){
				indicator_icon.setImageDrawable(blackIcon);
			}else{
				indicator_icon.setImageDrawable(whiteIcon);
			}

			indicator_icon.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicator.addView(indicator_icon);
		}
		// For current_day 2 the spelled number is "three", which is capitalised to "Three" for the
		// label.
		String dateNumber = numToWord(current_day+1).toLowerCase();
		dateNumber = Character.toString(dateNumber.charAt(0)).toUpperCase() + dateNumber.substring(1);
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateFormat(getActivity().getApplicationContext());
		SimpleDateFormat dfz = new SimpleDateFormat("z", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone(this.event.getTz())); //Set the TZ
		dfz.setTimeZone(TimeZone.getTimeZone(this.event.getTz())); //Set the TZ
		// The label reads as bold "Day Three" followed by the date and zone name, both formatted
		// in the event's time zone rather than the device's.
		if(days.size()>0) date_text.setText(Html.fromHtml("<b>"+getString(R.string.day)+" "+dateNumber+"</b> "+df.format(days.get(current_day))+" ("+dfz.format(days.get(current_day))+")"));
		SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		if(event != null && days.size()>0 && event.getTz()!=null && days.get(current_day)!=null){

			// The adapter filters to the chosen day and returns the area index to open, or -1 when
			// none should be expanded.
			int area = eventsLocationsExpandableListAdapter.setVipDay(days.get(current_day),TimeZone.getTimeZone(event.getTz()),tabName);
			if (area > -1) {
				lv.expandGroup(area);
				lv.setSelectedGroup(area);
			}
		}
	}


	private int getCurrentDay() {
		return getCurrentDay(null);
	}


	/**
	 * Picks the first day that has not yet ended, or 0 if every day is past. A day's end is
	 * midnight in the event zone plus one day plus the hours resource. For example, with a value
	 * of 4 a day stays current until 04:00 the next morning. When an area is given, days with no
	 * lineups in that area are skipped.
	 */
	private int getCurrentDay(Areas area) {
		int current_day = 0;
		for (int i = 0; i < days.size(); i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(days.get(i));
			c.setTimeZone(TimeZone.getTimeZone(event.getTz()));
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, getResources().getInteger(R.integer.hours));
			c.add(Calendar.DAY_OF_MONTH, 1);
			if (c.after(Calendar.getInstance())) {
				if (area == null || area.getLineupsPerDay(days.get(i),TimeZone.getTimeZone(event.getTz()),getActivity()).size() > 0) {
					current_day = i;
					break;
				}
			}
		}
		return current_day;
	}

	public static String numToWord(Integer in)
	{
		StringBuffer out = new StringBuffer(24);

		// make something to filter out the leading spaces
		StringBuffer part = new StringBuffer(32);

		part.append(' ');
		// format appends the spelled number after the leading space already in part, and
		// substring(1) removes that space, so 3 yields "three" in an English locale.
		out.append(formatter.format(in.doubleValue(), part, new FieldPosition(0)).toString().substring(1));


		return out.toString();
	}

	/**
	 * Each theme colour falls back to a fixed default when the theme is missing or reading it
	 * throws. The text colour also falls back when it cannot be parsed.
	 */
	public void setCustomColors(){

		try{primaryColour = event.getTheme().getPrimaryColour();}catch(Exception e){primaryColour="#0393c4";}
		try{secondaryColour = event.getTheme().getSecondaryColour();}catch(Exception e){secondaryColour="#8c0032";}
		int secondaryColor = Color.parseColor(secondaryColour);
		int textColor;
		try{textColour = event.getTheme().getTextColour(); 
		textColor = Color.parseColor(textColour);
		}catch(Exception e){textColour = "#ffffff"; textColor = Color.parseColor(textColour);}

		top_bar.setBackgroundColor(secondaryColor);
		date_text.setTextColor(textColor);

		Drawable imageLeftDrawable = getActivity().getResources().getDrawable(R.drawable.topbar_back_light);
		Drawable imageRightDrawable = getActivity().getResources().getDrawable(R.drawable.icon_next_light);
		try{ 
			// Arrow tints are best effort; if the colour cannot be applied, the untinted icons are
			// still set below.
			imageRightDrawable.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
			imageLeftDrawable.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
		}catch(Exception e){};
		// Removes the default expand arrow from group rows.
		lv.setGroupIndicator(null);
		next_date.setImageDrawable(imageRightDrawable);
		previous_date.setImageDrawable(imageLeftDrawable);
	}

	public void onEventMainThread(LocationToStageAndDay locationToStageAndDay){
		// While the tab is hidden the sticky request stays on the bus, so it can be delivered
		// again on a later registration.
		if(isVisibleToUser) EventBus.getDefault().removeStickyEvent(LocationToStageAndDay.class);
		if(eventsLocationsExpandableListAdapter != null && days != null) {
			Areas a = null;
			// The last area with a matching id wins; if none matches, a stays null and
			// getCurrentDay accepts any day that has not ended.
			for(Areas area : event.getAreas()){
				if(area.getId()==locationToStageAndDay.areaid){
					a = area;
				}
			}
			this.current_day = getCurrentDay(a);
			eventsLocationsExpandableListAdapter.setLastExpandedSectionId(locationToStageAndDay.areaid);
			setCurrentDate();
		}
	}
}
