package com.evlemex.festyvent.view.event;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AutoResizeTextView;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.IapManager;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.EventListExpanded;
import com.evlemex.festyvent.tools.bus.EventLocationsFragmentStatic;
import com.evlemex.festyvent.tools.bus.LocationToStageAndDay;
import com.evlemex.festyvent.tools.bus.RefreshIapInfo;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.tools.bus.UserLogout;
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

/**
 * UI for the lineup screen of Festyvent.
 *
 */
public class EventLocationsFragment extends Fragment {
    // Variables
	private EventsLocationsExpandableListAdapter eventsLocationsExpandableListAdapter;
    private int current_day = -1;
    private int number_of_days_between;
    private ArrayList<Date> days;
    private Text date_text;
    private ExpandableListView lv;
	private ImageView next_date;
	private ImageView previous_date;
	private LinearLayout top_bar;
	private LinearLayout indicator;
	private SponsorSlidingDrawer someDrawer;
    private SingleEvent event;
    private boolean isPermanent;
    private long lastExpandedArea= -1;
	private String tabName = "TIMES";
    private String primaryColour;
    private String secondaryColour;
    private String textColour;
    private IapManager iapManager;
    private RelativeLayout unlockBar;
    private Button unlockBarButton;
    private AutoResizeTextView unlockBarText;
    private RelativeLayout unlockPopup;
    private ImageView unlockPopupClose;
    private ImageView unlockPopupImage;
    private Button unlockPopupButton;
    private AutoResizeTextView unlockPopupText;
    private SharedPreferences settings;

    /**
     * Inflates a screen and sets up its main elements.
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_locations,
				container, false);
        // Get the shared Preferences
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// The screen counts as permanent when tabName ("TIMES") is listed in
		// PermanentPerformances; it then has no per-day paging and the date bar is hidden.
		String[] permanent = getResources().getStringArray(R.array.PermanentPerformances);
	    isPermanent = Arrays.asList(permanent).contains(tabName);
	    
		date_text = (Text) rootView.findViewById(R.id.fragment_locations_date_text);
		
		next_date = (ImageView) rootView.findViewById(R.id.fragment_locations_next_date);
		previous_date = (ImageView) rootView.findViewById(R.id.fragment_locations_previous_date);
		
		top_bar = (LinearLayout) rootView.findViewById(R.id.rel_lay_gen);
		
		lv = (ExpandableListView) rootView.findViewById(R.id.fragment_locations_expandable_list);

        // Create the UNLOCK bar
        unlockBar = (RelativeLayout) rootView.findViewById(R.id.unlock_bar);
        unlockBarButton = (Button) rootView.findViewById(R.id.unlock_bar_button);
        unlockBarText = (AutoResizeTextView) rootView.findViewById(R.id.unlock_bar_text);

        // Create the UNLOCK pop up
        unlockPopup = (RelativeLayout) rootView.findViewById(R.id.unlock_popup);
        unlockPopupClose = (ImageView) rootView.findViewById(R.id.unlock_popup_close);
        unlockPopupImage = (ImageView) rootView.findViewById(R.id.unlock_popup_image);
        unlockPopupButton = (Button) rootView.findViewById(R.id.unlock_popup_button);
        unlockPopupText = (AutoResizeTextView) rootView.findViewById(R.id.unlock_popup_text);

        // The locations screen (LocationsActivity) has no purchase manager: the fragment keeps one there
        if (!(getActivity() instanceof EventViewActivity)) iapManager = new IapManager(getActivity());
        // Add OnClick listener which starts the purchase through the main event activity
        View.OnClickListener buyClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (iapManager != null ? iapManager : ((EventViewActivity) getActivity()).getIapManager()).purchaseIap();
            }
        };

        // Add the buy listener to the bar button and pop up
        unlockBarButton.setOnClickListener(buyClick);
        unlockPopupButton.setOnClickListener(buyClick);
        // Closing the popup stores the flag with apply(), an asynchronous write, so
        // displayPaymentPopups shows only the bar from then on.
        unlockPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store that the user has seen the pop up
                settings.edit().putBoolean("paymentsPopupShown", true).apply();
                unlockPopup.setVisibility(View.GONE);
                unlockBar.setVisibility(View.VISIBLE);
            }
        });

		indicator = (LinearLayout) rootView.findViewById(R.id.indicator);

        // Display the sponsors if the drawer is included
        someDrawer = (SponsorSlidingDrawer) rootView.findViewById(R.id.performers_sliding_drawer);
        if (FestyventApplication.hasSponsorDrawer()) {
            someDrawer.setVisibility(View.VISIBLE);
            someDrawer.showHandle();
        } else {
            someDrawer.setVisibility(View.GONE);
        }

		// Defaults are -1 (no day chosen yet) and -1 (no area expanded).
		if (savedInstanceState != null) {
			current_day = savedInstanceState.getInt("mCurrentDay", -1);
			lastExpandedArea = savedInstanceState.getLong("mCurrentArea", -1);
		}
		
		next_date.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Wraps forward, e.g. with 3 days index 2 goes back to 0.
				current_day++;
				if (current_day == number_of_days_between) {
					current_day = 0;
				}
				setCurrentDate();
			}
		});
		
		previous_date.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Wraps backward, e.g. with 3 days index 0 goes to 2.
				current_day--;
				if (current_day == -1) {
					current_day = number_of_days_between - 1;
				}
				setCurrentDate();
			}
		});

		if(isPermanent){
			top_bar.setVisibility(View.GONE);
		}

        // Drops any day/area state left on the bus by onSaveInstanceState before the list is built
        // from a new SingleEvent.
        EventBus.getDefault().removeStickyEvent(EventLocationsFragmentStatic.class);

        // Update the IAP info
        updateIapInfo();
        displayPaymentPopups();

		return rootView;
	}

    /**
     * Shows the unlock title on the unlock buttons when hosted by the event activity
     */
    private void updateIapInfo(){

        // Titles are set only when the host is EventViewActivity, because the title comes from
        // that activity's IAP manager.
        Activity myActivity = getActivity();

        if (myActivity instanceof EventViewActivity){
            unlockPopupButton.setText(((EventViewActivity) getActivity()).getIapManager().getUnlockTimesTitle());
            unlockBarButton.setText(((EventViewActivity) getActivity()).getIapManager().getUnlockTimesTitle());
        }
    }

    /**
     * Turns on the sliding drawer if needed
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The drawer handle is only shown once event data has arrived.
		if (isVisibleToUser && event != null && FestyventApplication.isSilverApp()) {
			someDrawer.showHandle();
		}
		// getView() is null until onCreateView has run, so popup and IAP updates wait for the
		// view.
		if (isVisibleToUser && getView() != null) {
            displayPaymentPopups();
            updateIapInfo();
			FlurryAgent.logEvent("Viewing the lineup screen");
		}
	}

    /**
     * Save the various instance variables
     * @param savedInstanceState
     */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		//Save the fragment's state here
        if(eventsLocationsExpandableListAdapter!=null)
            EventBus.getDefault().postSticky(new EventLocationsFragmentStatic(eventsLocationsExpandableListAdapter.getLastExpandedSectionId(), current_day));
	}

    /**
     * On activity created
     * @param savedInstanceState
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /**
     * Set up the screen with the event data that's been stored in memory. Checks if areas were requested
     * as a result of touching the map, in which case it expands to the lineup for that particular
     * event. If not, it just sets the expanded stage to the last one.
     */
	private void updateWithEventData() {

        // Colours are applied first so the theme is set before the adapter and the date bar are
        // drawn.
        setCustomColors();

		if (isPermanent) {
            // A pending map selection chooses which area to expand. It is removed afterwards so it
            // is applied only once.
            LocationToStageAndDay loc = EventBus.getDefault().getStickyEvent(LocationToStageAndDay.class);
			eventsLocationsExpandableListAdapter = new EventsLocationsExpandableListAdapter(getActivity(), event);
            if (loc!=null) {
                eventsLocationsExpandableListAdapter.setLastExpandedSectionId(loc.areaid);
            }
			lv.setAdapter(eventsLocationsExpandableListAdapter);
			// Returns the group index to expand for the permanent performances of this tab.
			int expandedArea = eventsLocationsExpandableListAdapter.setPermanentPerformances(tabName);
			lv.expandGroup(expandedArea);
			lv.setSelectedGroup(expandedArea);
            EventBus.getDefault().removeStickyEvent(LocationToStageAndDay.class);
		} else {

			// Determine the date to display
			EventLocationsFragmentStatic savedState = EventBus.getDefault().getStickyEvent(EventLocationsFragmentStatic.class);
			// Sticky saved state overrides the field values, then it is removed so it is restored
			// only once.
			if(savedState!=null){
                current_day = savedState.getCurrentDay();
                lastExpandedArea = savedState.getCurrentArea();
				EventBus.getDefault().removeStickyEvent(EventLocationsFragmentStatic.class);
			}

			if ((event.getOfficialStartString() != null) && (event.getOfficialEndString() != null)) {
                days = event.getUniqueLineupDays(getActivity().getApplicationContext());

                // -1 means "not chosen" and is replaced by today's day index; a chosen or
                // restored first day is kept.
                if (current_day == -1) {
                    current_day = getCurrentDay();
                }

                if (event.getAreas() != null) {
                    if (days.size() > 0) {

                        Log.d("EventLocationsFragment", "Restoring events locations id: " + lastExpandedArea);

                        eventsLocationsExpandableListAdapter = new EventsLocationsExpandableListAdapter(getActivity(),event);
                        lv.setAdapter(eventsLocationsExpandableListAdapter);

                        // With a single area the group click is consumed (returns true), so its
                        // only group cannot be collapsed by a tap.
                        if (event.getAreas().size()==1) {
                            lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    return true;
                                }
                            });
                        }

                        eventsLocationsExpandableListAdapter.setLastExpandedSectionId(lastExpandedArea);

                        // Set before setCurrentDate, which loops over this count to draw the
                        // indicator dots and wrap the arrows.
                        number_of_days_between = days.size();

                        // The arrows are made visible only when there is more than one day to page
                        // through.
                        if (number_of_days_between > 1) {
                            next_date.setVisibility(View.VISIBLE);
                            previous_date.setVisibility(View.VISIBLE);
                        }

                        setCurrentDate();
                    }
                    else {
                        date_text.setText("There is no data");
                    }
                }
			}
        }
	}

    @Override
	public void onStart() {
		super.onStart();
        // Sticky registration delivers the latest SingleEvent and other sticky events right away,
        // so the list builds as soon as the fragment starts. onStop must unregister to balance
        // this.
        EventBus.getDefault().registerSticky(this);
		FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
	}

	@Override
	public void onStop() {
        EventBus.getDefault().unregister(this);
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

    /**
     * Sets the current day of the view. This includes giving it the correct title and set the number of indicator
     * dots, as well as the active one, at the top of the view.
     */
	private void setCurrentDate() {
		indicator.removeAllViews();
		ImageView icon;
		Drawable active;
        Drawable non_active;

        active = getActivity().getResources().getDrawable(R.drawable.indicator_white);
        non_active = getActivity().getResources().getDrawable(R.drawable.indicator_white);

        // Refreshes primaryColour and textColour, which are parsed just below.
        setCustomColors();

        if (active!=null) {
            // mutate() gives each drawable its own state. Both come from the same resource, so
            // without it one colour filter would tint the other.
            active = active.mutate();
            active.setColorFilter(Color.parseColor(primaryColour), PorterDuff.Mode.MULTIPLY);
        }

        if (non_active!=null) {
            non_active = non_active.mutate();
            non_active.setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
        }

		for (int x = 0; x< number_of_days_between; x++){			
			icon = new ImageView(getActivity());
			// The dot for the current day gets the text colour, and all others get the primary
			// colour.
			if(x == current_day){
				icon.setImageDrawable(non_active);
			} else{
				icon.setImageDrawable(active);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			icon.setLayoutParams(lp);
			indicator.addView(icon);
		}
		
		// current_day is zero-based, so index 1 is spelled as "two" and becomes "Two" after the
		// first letter is capitalised.
		String dateString = numToWord(current_day + 1).toLowerCase();
		dateString = Character.toString(dateString.charAt(0)).toUpperCase() + dateString.substring(1);

        // Both formats use the event's time zone, so the text shows a bold "Day Two", the locale's
        // short date, and the zone abbreviation in parentheses.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateFormat(getActivity().getApplicationContext());
		SimpleDateFormat dfz = new SimpleDateFormat("z", Locale.getDefault()); // Time zone
		df.setTimeZone(TimeZone.getTimeZone(event.getTz()));
		dfz.setTimeZone(TimeZone.getTimeZone(event.getTz()));

        // Set the text (if there is data present)
        if (days.size()>0) {
            date_text.setText(Html.fromHtml("<b>" + getString(R.string.day) + " " + dateString + "</b> " + df.format(days.get(current_day))+ " ("+ dfz.format(days.get(current_day)) +")"));
        }

        // This local shadows the field. Its time zone comes from the sticky SingleEvent currently
        // on the bus.
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		if(event!=null && days.size()>0 && event.getTz()!=null && days.get(current_day) != null){
			// setDay returns the group to expand, or -1 when none should open.
			int expandedArea = eventsLocationsExpandableListAdapter.setDay(days.get(current_day), TimeZone.getTimeZone(event.getTz()));
			if (expandedArea > -1) {
				lv.expandGroup(expandedArea);
				lv.setSelectedGroup(expandedArea);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		if (iapManager != null) iapManager.destroy();
		super.onDestroyView();
	}

    /**
     * Set the custom colours for the fragment
     * Primary: indicator dots colour
     * Secondary: main background colour
     * Text: text and icon colour
     */
    public void setCustomColors() {

        // Default colours
        try{
            // Any failure reading the theme, such as a missing theme, falls back to the fixed
            // default colour.
            primaryColour =  event.getTheme().getPrimaryColour();
        }catch (Exception e){
            primaryColour = "#0393c4";
        }

        try{
            secondaryColour = event.getTheme().getSecondaryColour();
        }catch (Exception e){
            secondaryColour = "#8c0032";
        }

        // Backgrounds use the secondary colour. primaryLong holds the parsed text colour for text
        // and icons.
        int secondaryLong = Color.parseColor(secondaryColour);
        int primaryLong;

        try{
            textColour = event.getTheme().getTextColour();
            primaryLong = Color.parseColor(textColour);
        }catch (Exception e){
            textColour = "#ffffff";
            primaryLong = Color.parseColor(textColour);
        }

        // Set the colours
        top_bar.setBackgroundColor(secondaryLong);
        date_text.setTextColor(primaryLong);

        // Unlock objects
        unlockBar.setBackgroundColor(secondaryLong);
        unlockBarText.setTextColor(primaryLong);
        unlockBarButton.setTextColor(primaryLong);

        unlockPopup.setBackgroundColor(secondaryLong);
        unlockPopupButton.setTextColor(primaryLong);
        unlockPopupText.setTextColor(primaryLong);


        // Images
        Drawable iconLeft = getActivity().getResources().getDrawable(R.drawable.topbar_back_light);
        Drawable iconRight = getActivity().getResources().getDrawable(R.drawable.icon_next_light);
        Drawable popupLeft = getActivity().getResources().getDrawable(R.drawable.graph_start_times);
        Drawable popupClose = getActivity().getResources().getDrawable(R.drawable.icon_x_light);

        try{
            iconRight.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
            iconLeft.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
            popupLeft.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
            popupClose.mutate().setColorFilter(Color.parseColor(textColour), PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){

        }

        // Removes the default expand arrow from the group rows.
        lv.setGroupIndicator(null);
        next_date.setImageDrawable(iconRight);
        previous_date.setImageDrawable(iconLeft);
        unlockPopupClose.setImageDrawable(popupClose);
        unlockPopupImage.setBackground(popupLeft);


    }

    /**
     * Displays the payment popups if needed (if there is a payment blocked stage)
     */
    private void displayPaymentPopups(){

        // Checks that there is at least one payment paywall in the app
        boolean isAnyPayment = false;

        // Check if any area is payment blocked
        if (event != null) {
            // One payment-blocked area is enough to show the paywall UI.
            for (Areas area : event.getAreas()) {
                if (Utils.isPaymentBlocked(area)) {
                    isAnyPayment = true;
                    break;
                }
            }
        }

        // If a payment paywall exists
        if (isAnyPayment) {
            // Checks if the user has seen the start screen pop up
            if (settings.getBoolean("paymentsPopupShown", false)) {
                unlockPopup.setVisibility(View.GONE);
                unlockBar.setVisibility(View.VISIBLE);
            } else {
                unlockPopup.setVisibility(View.VISIBLE);
                unlockBar.setVisibility(View.GONE);
            }
        }else if(unlockPopup!=null && unlockBar!=null){
            unlockPopup.setVisibility(View.GONE);
            unlockBar.setVisibility(View.GONE);
        }
    }

    /**
     * Gets an integer and returns a word.
     * Uses IBM ICU to support multiple languages, using RuleBasedNumberFormat.
     * @param i the number to return
     * @return the string for that number
     */
    public static String numToWord(Integer i){
        RuleBasedNumberFormat formatter = new RuleBasedNumberFormat(Locale.getDefault(), RuleBasedNumberFormat.SPELLOUT);
        // The formatter appends to the buffer after a leading space, and substring(1) drops that
        // space, so only the spelled-out number is returned.
        StringBuffer dest1 = new StringBuffer(24);
        dest1.append(' ');
        return formatter.format(i.doubleValue(), dest1, new FieldPosition(0)).toString().substring(1);
    }

    // Calculates the current day in view based on today's date
    private int getCurrentDay(){
        return getCurrentDay(null);
    }

    /**
     * Calculates the current day based on the date and if an area was selected, if there is a lineup
     * for this area on that day. If not, the next lineup day will be selected. Returns 0 if no such day is found.
     * @param area_selected area to select day for
     * @return current day
     */
    private int getCurrentDay(Areas area_selected){
        // Stays 0 when every day has already ended, or when no remaining day has lineups for the
        // selected area.
        int next_day=0;

        // Go through all days and compare with todays date
        for(int i=0;i<days.size(); i++){
            Calendar cal=Calendar.getInstance();
            cal.setTime(days.get(i));
            // The zone is set after setTime, so the instant is kept and the field resets below
            // give midnight in the event's zone.
            cal.setTimeZone(java.util.TimeZone.getTimeZone(event.getTz()));

            // Reset to the start of the day
            cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            cal.set(java.util.Calendar.MINUTE, 0);
            cal.set(java.util.Calendar.SECOND, 0);
            cal.set(java.util.Calendar.MILLISECOND, 0);
            // Shift by the configured hour offset
            cal.add(java.util.Calendar.HOUR_OF_DAY, getResources().getInteger(R.integer.hours));

            // Midnight plus the hour offset plus one day marks when that day ends. A positive
            // offset keeps a day current past midnight.
            cal.add(Calendar.DAY_OF_MONTH, 1); // Add a day

            // Find the first day in which the date hasn't finished yet
            if(cal.after(Calendar.getInstance())) {
                // If it's looking for the acts and everything
                if(area_selected!=null){
                    // Return the first day that has lineups for that stage
                    if (area_selected.getLineupsPerDay(days.get(i), TimeZone.getTimeZone(event.getTz()), getActivity()).size()>0) {
                        next_day = i;
                        break;
                    }
                }else{ // If pure just by date
                    next_day = i;
                    break;
                }
            }
        }
        return next_day;
    }

    /**
     * Displays the payment popups if payment was performed
     */
    public void onEventMainThread(UserHasPaidLineupTimes uhpop){
        displayPaymentPopups();
    }

    /**
     * Update the unlock info if loaded
     */
    public void onEventMainThread(RefreshIapInfo r){
        // setCurrentDate reads event and days, so it waits until event data has arrived.
        if(event != null){
            setCurrentDate();
        }
        updateIapInfo();
    }

    /**
     * This function is called when an Area is selected in the map view. it sets the current day
     * and the area ID in the expandable list view and then re-draws the view.
     */
    public void onEventMainThread(LocationToStageAndDay loc){
        // Remove this sticky as it's not needed anymore
        EventBus.getDefault().removeStickyEvent(LocationToStageAndDay.class);

        if (eventsLocationsExpandableListAdapter!=null && days!=null) {
            Areas area_selected = null;
            // If no area matches the id, area_selected stays null and the day is picked by date
            // alone.
            for (Areas area : event.getAreas()){
                if(area.getId()==loc.areaid){
                    area_selected=area;
                }
            }

            current_day = getCurrentDay(area_selected);
            eventsLocationsExpandableListAdapter.setLastExpandedSectionId(loc.areaid);
            setCurrentDate();
        }
        else if(eventsLocationsExpandableListAdapter!=null){
            eventsLocationsExpandableListAdapter.setLastExpandedSectionId(loc.areaid);
        }
    }

    /**
     * Listens for the update of the event
     */
    public void onEventMainThread(SingleEvent se) {
        Log.d("EventTimelineFragment", "Received event: " + se.getUid());

        event = se;

        // The list is rebuilt on every SingleEvent received, replacing the previous adapter.
        updateWithEventData();

        // If there is at least one sponsor
        if(se.getSponsors().size()>0){
            someDrawer.setSponsorsSource(SponsorSlidingDrawer.SponsorsSource.EVENT);
            someDrawer.init();
        }else{
            someDrawer.setVisibility(View.GONE);
        }

        displayPaymentPopups();
    }


    /**
     * If an Area is expanded it un-expands the other Areas that are expanded so that they don't
     * mess around with each other.
     */
    public void onEventMainThread(EventListExpanded eventListExpanded){

        // If the clicked Area is completely hidden behind the payment paywall, go straight to the pop up
        if(Utils.isPaymentBlocked(eventListExpanded.getArea()) && eventListExpanded.getArea().getHideMode() == Areas.HideMode.COMPLETELY){
            unlockBar.setVisibility(View.GONE);
            unlockPopup.setVisibility(View.VISIBLE);
        }
        else if (eventsLocationsExpandableListAdapter != null) {
            // Collapsing every other group keeps at most one area expanded.
            for(int i=0; i < eventsLocationsExpandableListAdapter.getGroupCount(); i++){
                if(i!=eventListExpanded.getExpandedView()){
                    lv.collapseGroup(i);
                }
            }
        }

    }

    public void onEventMainThread(ServerUser su){
        // These user changes go to the adapter only once it has been built.
        if(eventsLocationsExpandableListAdapter!=null){
            eventsLocationsExpandableListAdapter.onEventMainThread(su);
        }
    }

    public void onEventMainThread(UserLogout ul){
        if(eventsLocationsExpandableListAdapter!=null){
            eventsLocationsExpandableListAdapter.onEventMainThread(ul);
        }
    }
    
}
