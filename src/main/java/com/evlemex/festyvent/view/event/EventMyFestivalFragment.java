/*
 * Shows the user's festival as a list of timeslots: the lineups the user attends, plus gallery
 * photos taken during the event, sorted by start time, with a header of action buttons above them.
 * Data arrives over EventBus. The sticky SingleEvent, ServerUser and UserLogout events each
 * rebuild the list through updateWithEventData. The fragment registers for sticky events in
 * onStart and unregisters in onStop, so a held event can trigger a rebuild straight after onStart.
 * Visibility from setUserVisibleHint decides whether a rebuild may prompt for storage permission,
 * and a granted prompt rebuilds the list again.
 */
package com.evlemex.festyvent.view.event;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.myFestival.MFSingleItem;
import com.evlemex.festyvent.model.myFestival.TwitterPost;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.PhotoGalleryLookup;
import com.evlemex.festyvent.tools.bus.ChangeEventTab;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.myEvents.CreatePostcardActivity;
import com.evlemex.festyvent.view.myEvents.MyFestivalAdapter;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventMyFestivalFragment extends Fragment {

	/**
	 * Request code sent with the storage permission prompt and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
	/**
	 * Taken from the sticky ServerUser when the fragment is constructed and may be null; replaced
	 * by ServerUser events and cleared by UserLogout.
	 */
	private ServerUser myUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
	
	/* UI */
	private View rootView;
	/**
	 * Screen height and width in pixels, filled by displayMetrics.
	 */
	private int ht, wt;
	private FrameLayout fragmentContainer;
	FragmentActivity mActivity;
	/**
	 * Hex colour strings chosen by setCustomColors; the primary colour becomes the header buttons'
	 * background and the text colour their text.
	 */
	private String primaryColour;
	private String secondaryColour;
	private String textColour;
	/**
	 * Header buttons are created only while the list has no header view, so later rebuilds keep
	 * the first instances; setListeners skips whichever is still null.
	 */
	private Button create_postcard;
	private Button no_favourites;
	/* DATA */
	SingleEvent event;
	MyFestivalAdapter adapter;
	Map<String, String> mapColors;	
	private String[] imagesUriArray;
	private List<String> artistImagesUris;
	List<MFSingleItem> lsItems;
	private FestyventApplication app;
	ListView lvItems;
	HashMap<String, String> nameColorValues;
	/**
	 * Set by setUserVisibleHint; true only when the fragment became visible before any event
	 * arrived, so the first SingleEvent may then prompt for storage permission.
	 */
	Boolean visibleToUser;

    /**
     * Picks the theme colours, then builds the list from the lineups the user attends in the
     * current event. With no user held it starts from an empty list, which leaves only photo
     * slots. The flag is passed through to decide whether a missing storage permission is
     * requested.
     */
    private void loadConfigData(Boolean checkPermission){
    	setCustomColors();
        if (myUser != null){
			initializeMyFestivalListView(myUser.getAttendingLineups(event, true), checkPermission);
        }else{ 
            initializeMyFestivalListView(new ArrayList<Lineup>(), checkPermission);
        }

    }
    
    
    
    private void fillConfigData(){
    }
    
    
    /**
     * The postcard button opens the postcard screen for a signed-in user and the login screen
     * otherwise. The empty-list button posts ChangeEventTab with "TIMES" on the bus.
     */
    private void setListeners(){
    	if (create_postcard != null){
    		create_postcard.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				if (myUser != null){ // User has logged in 
    					Intent i = new Intent(mActivity, CreatePostcardActivity.class);
    					startActivity(i);
    				}else{
    					Intent intent = new Intent(mActivity, LoginUserActivity.class);
    					startActivity(intent);
    				}
    			}
    		});
    	}
    	
    	if(no_favourites != null){
    		no_favourites.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				EventBus.getDefault().post(new ChangeEventTab("TIMES"));
    			}
    		});
    	}
    }
    
    

	public EventMyFestivalFragment() {
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only the views are looked up here; the list is filled when a SingleEvent arrives, which
		// relies on lvItems existing before the first bus delivery in onStart.
		this.rootView = inflater.inflate(R.layout.fragment_event_myfestival, container, false);
		this.lvItems = (ListView) rootView.findViewById(R.id.myfestival_list_view);

		fragmentContainer = (FrameLayout) rootView.findViewById(R.id.my_festival_fragment_wrapper);
			
        return rootView;
	}
	
	/**
	 * All three theme colours are taken only when the theme and each of its colours are present.
	 * Otherwise all three fall back to the defaults together, so a theme missing one colour uses
	 * none of its colours.
	 */
	public void setCustomColors(){
    	if (event.getTheme() != null) {
			if (event.getTheme().getPrimaryColour() != null && event.getTheme().getSecondaryColour() != null && event.getTheme().getTextColour() != null) {
				primaryColour = event.getTheme().getPrimaryColour();
				secondaryColour = event.getTheme().getSecondaryColour();
				textColour = event.getTheme().getTextColour();
			}else{
				primaryColour = "#0393c4";
				secondaryColour = "#8c0032";
				textColour = "#ffffff"; 
			}
		}else{
			primaryColour = "#0393c4";
			secondaryColour = "#8c0032";
			textColour = "#ffffff";
		}
		
		// A primary colour that Color.parseColor rejects is replaced by the default, so the later
		// setBackgroundColor calls receive a value that parses.
		try {
			Color.parseColor(primaryColour);
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
			primaryColour = "#0393c4";
		}

		try {
			Color.parseColor(primaryColour);
		} catch (IllegalArgumentException e) {
			Color.parseColor("#8c0032");
		}
		
		try {
			Color.parseColor(textColour);
		} catch (IllegalArgumentException e) {
			Color.parseColor("#ffffff");
		}
    }
    
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


	/**
	 * Pairs with onStart: stops bus delivery and ends the analytics session for the same activity.
	 */
	@Override
	public void onStop() {
		super.onStop();
	    EventBus.getDefault().unregister(this);
		FlurryAgent.onEndSession(mActivity);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	    // Sticky registration delivers the latest held SingleEvent and ServerUser at once, which
	    // can rebuild the list before the fragment is shown.
	    EventBus.getDefault().registerSticky(this);
	    // mActivity is set in onAttach, which runs before onStart.
	    FlurryAgent.onStartSession(mActivity, mActivity.getResources().getString(R.string.flurry_app_id));
	}
	
	
	
	/**
	 * Order matters: loadConfigData creates the header buttons that setListeners then wires.
	 */
	private void updateWithEventData(Boolean checkPermission){
		loadConfigData(checkPermission);
        fillConfigData();
        setListeners();
	}
	
	
	/**
	 * The event is stored before rebuilding because loadConfigData reads it; the storage prompt is
	 * allowed only if the fragment was shown before this event came.
	 */
	public void onEventMainThread(SingleEvent event) {
        Log.d("EventTimelineFragment", "Received event: " + event.getUid());
		this.event = event;
        if (Boolean.TRUE.equals(this.visibleToUser)){
			updateWithEventData(true);
        }else{
        	updateWithEventData(false);
        }        
    }
	
	
	/**
	 * Rebuilds with the new user's attended lineups without prompting for permission; ignored
	 * until an event has arrived.
	 */
	public void onEventMainThread (ServerUser user) {		
		this.myUser = user;
		if (event != null){
			updateWithEventData(false);
		}
	}
	
	
	/**
	 * With the user cleared, the rebuild starts from an empty lineup list, so only photo slots
	 * remain.
	 */
	public void onEventMainThread (UserLogout user) {		
		this.myUser = null;
		if (event != null){
			updateWithEventData(false);
		}
	}
	
	
	private void displayMetrics(){
   	   	DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ht = displaymetrics.heightPixels;
        wt = displaymetrics.widthPixels; 
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (FragmentActivity) activity;
	}
	
	
	/**
	 * Builds the adapter items in three passes: one item per attended lineup, then gallery photos
	 * assigned to slots, then a sort by start time before binding.
	 */
	private void initializeMyFestivalListView(List<Lineup> lsLineups, Boolean checkPermission){
		artistImagesUris = new ArrayList<String>();
		nameColorValues = new HashMap<String, String>();
		mapColors = new HashMap<String, String>();
	    lsItems = new ArrayList<MFSingleItem>();
	    
	    MFSingleItem singleItem;
	    for(Lineup lineup: lsLineups){
	    	singleItem = new MFSingleItem(event, myUser, lineup);
	    	singleItem.setTwitterPostModel(new TwitterPost("Just an example text and here is the #tag text with @text!"));
	    	lsItems.add(singleItem);
	    }
		

		// Photos are read only when storage permission is already granted. Without it, on Android
		// 6.0 and later the permission is requested only when checkPermission is true, and the
		// list shows lineups alone.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = PhotoGalleryLookup.getImagesForEvent(mActivity, event, false);
			
			// arrayPointer is never reset between photos, so the walk below pairs photos with
			// lineups correctly only when both the rows and lsItems run in ascending time.
			int arrayPointer=0;
			MFSingleItem mfSingleItem = null;
			while (cursor.moveToNext()) {
				// DATE_ADDED is in seconds, so it is scaled to milliseconds: 3600 becomes 3600000
				// ms.
				Date myDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED))*1000L);
				
				// Search thought the lsItems and find the corresponding timeslot, or add a new entry
				while (lsItems.size() > arrayPointer && !myDate.before(lsItems.get(arrayPointer).getEventEndDate())){
					arrayPointer++;
				}
				// A photo at or after that lineup's start, and before its end, joins it.
				if (lsItems.size() > arrayPointer && !myDate.before(lsItems.get(arrayPointer).getEventStartDate())){
					lsItems.get(arrayPointer).addImage(new Images("file://"+cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
				}else if(mfSingleItem != null && myDate.after(mfSingleItem.getEventStartDate()) && myDate.before(mfSingleItem.getEventEndDate())){
					mfSingleItem.addImage(new Images("file://"+cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
				}else{ // Add a new mfSingleItem covering the hour in which the image was taken
					// The slot spans the whole clock hour around the photo: a photo at 14:37:12
					// gives 14:00:00 to 15:00:00.
					Calendar cal = Calendar.getInstance();
					cal.setTime(myDate);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);				

					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(myDate);
					cal2.add(Calendar.HOUR, 1);
					cal2.set(Calendar.MINUTE, 0);
					cal2.set(Calendar.SECOND, 0);
					cal2.set(Calendar.MILLISECOND, 0);

					// Built with no lineup, so its start and end come from the hour bounds above.
					mfSingleItem = new MFSingleItem(event, myUser, null);
					mfSingleItem.setEventStartDate(cal.getTime());
					mfSingleItem.setEventEndDate(cal2.getTime());
					
					mfSingleItem.addImage(new Images("file://"+cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
					lsItems.add(mfSingleItem);
				}
			}
			cursor.close();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(checkPermission){
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
			}
		}

		// Sorting by start date interleaves photo slots with lineup slots. Every item needs a
		// non-null start date, or compareTo throws.
		Collections.sort(lsItems, new Comparator<MFSingleItem>() {
	        @Override   
	        public int compare(MFSingleItem l1, MFSingleItem l2) {
	            return (l1.getEventStartDate().compareTo(l2.getEventStartDate()));
	        }   
	    });


		
		this.adapter = new MyFestivalAdapter(this.mActivity, R.layout.my_festival_single_item, lsItems);

        // Converts dp to pixels for the current density: at density 2.0, 20 dp becomes 40 px of
        // padding and 30 dp becomes a 60 px margin.
        int clicon_padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, mActivity.getResources().getDisplayMetrics()));
        int button_spacing_padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, mActivity.getResources().getDisplayMetrics()));
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Built only on the first rebuild, while the list has no header, and only when the boolean
		// resource enables postcards.
		if (this.lvItems.getHeaderViewsCount() == 0 && this.getResources().getBoolean(R.bool.create_postcard_enabled)){
			create_postcard = new Button(mActivity);
	    	displayMetrics();
			create_postcard.setPadding(clicon_padding, clicon_padding, clicon_padding, clicon_padding);
			create_postcard.setGravity(Gravity.CENTER);
			create_postcard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// The white text set above stays if the theme text colour fails to parse.
			create_postcard.setBackgroundColor(Color.parseColor(primaryColour));
			create_postcard.setTextColor(getResources().getColor(android.R.color.white));
			create_postcard.setText(R.string.create_postcard);
			try {
				create_postcard.setTextColor(Color.parseColor(textColour));
			} catch (IllegalArgumentException ignored) {
			}
			linearLayout.addView(create_postcard);
		}

		// Whether this button appears is decided on the first rebuild only; later rebuilds keep
		// the header as first built, whatever the list size.
		if (this.lvItems.getHeaderViewsCount() == 0 && lsItems.size() == 0){
			no_favourites = new Button(mActivity);
	    	displayMetrics();
			no_favourites.setPadding(clicon_padding, clicon_padding, clicon_padding, clicon_padding);
			no_favourites.setGravity(Gravity.CENTER);
			no_favourites.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			no_favourites.setBackgroundColor(Color.parseColor(primaryColour));
			no_favourites.setTextColor(getResources().getColor(android.R.color.white));
			no_favourites.setText(R.string.no_favourites);
			try {
				no_favourites.setTextColor(Color.parseColor(textColour));
			} catch (IllegalArgumentException ignored) {
			}
			linearLayout.addView(no_favourites);
		}


        // When both buttons exist, a bottom margin separates the postcard button from the
        // empty-list button below it.
        if (no_favourites != null && create_postcard != null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,button_spacing_padding);
            create_postcard.setLayoutParams(params);
        }


		// The header is attached once; the linearLayout built on later calls is not added.
		if (lvItems.getHeaderViewsCount() == 0){
			lvItems.addHeaderView(linearLayout);
		}
		// Each rebuild replaces the previous adapter with a new one.
		lvItems.setAdapter(adapter);
	}
	
	
	
	/**
	 * Becoming visible with an event already held rebuilds at once and may prompt for storage.
	 * Becoming visible without an event sets the flag, so the first SingleEvent prompts instead.
	 * Each time the fragment becomes visible, the view is logged to analytics.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && event == null){
			this.visibleToUser = true;
		}else{
			this.visibleToUser = false;
		}
		
		if(isVisibleToUser){
			if(event != null){
				updateWithEventData(true);
			}
			FlurryAgent.logEvent("Viewing the MyFestyvent screen");
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A grant rebuilds the list so that photos are added, passing false so the rebuild does not
	 * request again. A denial or an empty result leaves the list as it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					updateWithEventData(false);

				}
				return;
			}
		}
	}
	
}
