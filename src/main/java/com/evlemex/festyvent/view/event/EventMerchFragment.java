/*
 * Fills a grid with sponsors whenever an event or a programme arrives on the event bus. The view
 * is inflated first, and bus registration comes later in onStart, so the handlers always find the
 * grid set. Programme handling picks series sponsors only when a sticky ApplicationLevel reports
 * top level; otherwise event sponsors are shown.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.SponsorGridAdapter;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

/**
 * Shows merchandising fragment of an event. This only displays sponsors in a grid.
 *
 */
public class EventMerchFragment extends Fragment {

	/**
	 * Assigned in onCreateView and only read by the bus handlers afterwards.
	 */
	GridView grv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_event_merch, container, false);
		grv = (GridView) rootView.findViewById(R.id.merch_grid_sponsors);
		return rootView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			FlurryAgent.logEvent("Viewing the Merch Screen");
		}
	}
	@Override
	public void onStart() {
		super.onStart();
        // Sticky registration hands over the latest posted Programme and SingleEvent at once, so
        // the grid is filled on every start, not only on new posts.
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
	 * Sets the adapter with sponsors from the programme aka series when at top level,
	 * otherwise from the event
	 */
	public void onEventMainThread(Programme pr){
		Log.d("EventMerchFragment", "Received programme: " + pr.getUid());		
		ApplicationLevel apLevel = EventBus.getDefault().getStickyEvent(ApplicationLevel.class);
		// With no ApplicationLevel posted yet, the event source is used, the same as the
		// non-top-level case.
		if(apLevel!=null){
			if(apLevel.isTopLevel()){
				grv.setAdapter(new SponsorGridAdapter(getActivity(), SponsorSlidingDrawer.SponsorsSource.SERIES));
			}else{
				grv.setAdapter(new SponsorGridAdapter(getActivity(), SponsorSlidingDrawer.SponsorsSource.EVENT));
			}
		}else{
			grv.setAdapter(new SponsorGridAdapter(getActivity(), SponsorSlidingDrawer.SponsorsSource.EVENT));
		}
	}
	
	/**
	 * Sets the adapter with sponsors from the event itself
	 */
	public void onEventMainThread(SingleEvent se){
		Log.d("EventMerchFragment", "Received event: " + se.getUid());		
		// The received event is only logged; the adapter is given the event source and nothing
		// from it.
		grv.setAdapter(new SponsorGridAdapter(getActivity(), SponsorSlidingDrawer.SponsorsSource.EVENT));
	}

}
