/*
 * Shows the current event's performers in a list, with an optional sponsor drawer. The sticky
 * SingleEvent delivered after onStart rebuilds the adapter and restores the scroll position saved
 * in onPause. ServerUser refreshes only the rows on screen, and UserLogout redraws the rows
 * through the adapter. Image loading pauses while the list is flung, and the scroll-change
 * listener added in onCreateView is removed in onDestroyView.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.PerformersListAdapter;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.event.listviewItems.PerformerItemView;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

public class EventPerformersFragment extends Fragment {

	private LayoutInflater inflater;
	private PerformersListAdapter performersListAdapter;
	private ListView lv;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Scroll state saved in onPause and reapplied whenever a new adapter is set, so a rebuild
	 * keeps the user's place.
	 */
	Parcelable state;
	private SponsorSlidingDrawer someDrawer;
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
	
	private SingleEvent event;
	
	public EventPerformersFragment() {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_performers, container, false);
		lv = (ListView) rootView.findViewById(R.id.fragment_performers_list);
		
		someDrawer = (SponsorSlidingDrawer) rootView.findViewById(R.id.performers_sliding_drawer);
		// The drawer is hidden for apps without a sponsor drawer; a later event with no sponsors
		// hides it as well.
		if(FestyventApplication.hasSponsorDrawer()){
			someDrawer.setVisibility(View.VISIBLE);
			someDrawer.showHandle();
		}else{
			someDrawer.setVisibility(View.GONE);
		}
		
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(getActivity() == null){
                    return;
                }
                if(!StaticDataBuildInfo.getInstance(getActivity()).getAppType().toLowerCase().equals("festyvent")){
                }
            }
        };
        lv.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);	
		
        // Image requests keep running during a normal scroll but pause during a fling.
        boolean pauseOnScroll = false; // or true
        boolean pauseOnFling = true; // or false
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        lv.setOnScrollListener(listener);
        
        return rootView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration delivers the last SingleEvent at once, which needs lv and someDrawer
		// from onCreateView.
		EventBus.getDefault().registerSticky(this);	
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// The drawer handle is shown again only once an event is loaded, and only in silver
			// apps.
			if(event != null && FestyventApplication.isSilverApp()){
				someDrawer.showHandle();
			}
		}
		if(isVisibleToUser){
			FlurryAgent.logEvent("Viewing the Performer screen");
		}
	}
	

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	
	@Override
	public void onPause() {
		// Save ListView state @ onPause
	    state = lv.onSaveInstanceState();
	    super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The observer is checked as alive before removal, since removing from a dead observer
		// throws; clearing the field keeps this from running twice.
		if(lv != null && scrollChangedListener != null){
			ViewTreeObserver observer = lv.getViewTreeObserver();
			if(observer.isAlive()){
				observer.removeOnScrollChangedListener(scrollChangedListener);
			}
			scrollChangedListener = null;
		}
		super.onDestroyView();
	}

	
	
	private void updateWithEventData(){
		// Each call builds a fresh adapter, which returns the list to the top unless the saved
		// state is restored below.
		performersListAdapter = new PerformersListAdapter(getActivity(), event);
		lv.setAdapter(performersListAdapter);
	    if(state != null){
	    	lv.onRestoreInstanceState(state);
	    }
	}
	
	public void onEventMainThread (SingleEvent event) {		
		this.event = event;
		updateWithEventData();
		// A non-empty sponsor list loads the drawer from the event's sponsors; an empty one hides
		// it.
		if(event.getSponsors().size() > 0){
			someDrawer.setSponsorsSource(SponsorSlidingDrawer.SponsorsSource.EVENT);
			someDrawer.init();
		}else{
			someDrawer.setVisibility(View.GONE);
		}
	}
	
	public void onEventMainThread (UserLogout user) {
		if (performersListAdapter != null){
			performersListAdapter.notifyDataSetChanged();
		}
	}
	
	public void onEventMainThread (ServerUser user) {		
		// Only rows on screen are refreshed, and child indexes count from the first visible
		// position: positions 5 to 9 map to children 0 to 4. Each child is cast to
		// PerformerItemView, so every row in the list must be of that type.
		int start = lv.getFirstVisiblePosition();
		int end = lv.getLastVisiblePosition();
		for (int i = start; i <= end; i++){
			PerformerItemView view = (PerformerItemView)lv.getChildAt(i-start);
			view.refreshUserData();
		}
	}
	

}
