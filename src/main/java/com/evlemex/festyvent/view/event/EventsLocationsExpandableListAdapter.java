/*
 * Feeds an expandable list in which each group is one area of a SingleEvent and each child is one
 * of its Lineup entries, plus an optional sponsor row after the last entry. setDay, setVipDay and
 * setPermanentPerformances each rebuild the group data for one tab and return the group that
 * should be expanded again. onGroupExpanded and onGroupCollapsed keep track of the open group by
 * area id, so it can be found again after a rebuild. The signed-in user comes from a sticky
 * EventBus event and is refreshed through the onEventMainThread handlers.
 */
package com.evlemex.festyvent.view.event;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.EventListExpanded;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.listviewItems.PerformerItemView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class EventsLocationsExpandableListAdapter extends BaseExpandableListAdapter {
	private String TAGNAME = "EventsLocationsExpandableListAdapter";
	private LayoutInflater inflater;
	private Date currentDay;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Parallel lists: allLineups.get(i) always holds the lineups of myAreas.get(i), because both
	 * are cleared and appended together.
	 */
	private ArrayList<Areas> myAreas = new ArrayList<Areas>();
	private ArrayList<ArrayList<Lineup>> allLineups = new ArrayList<ArrayList<Lineup>>();
	private ServerUser user;
	private Context context;
	private SingleEvent event;
	/**
	 * The area id survives rebuilds and is used to find the open group again; lastExpandedSection
	 * is the matching position in the current lists, or -1.
	 */
	private long lastExpandedSectionId = -1;
	private int lastExpandedSection = -1;
	private String[] objects;


	public long getLastExpandedSectionId() {
		return lastExpandedSectionId;
	}

	public void setLastExpandedSectionId(long lastExpandedSectionId) {
		this.lastExpandedSectionId = lastExpandedSectionId;
	}

	public EventsLocationsExpandableListAdapter(
			Context ctx, SingleEvent event) {
		super();
		this.event = event;
		this.context = ctx;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reads the last posted ServerUser sticky event, if any, at construction time.
		user = EventBus.getDefault().getStickyEvent(ServerUser.class);
	}
	
	/**
	 * Rebuilds the groups for one day and returns the position to re-expand, or -1.
	 */
	public int setDay(Date day, TimeZone tz) {
		myAreas.clear();
		allLineups.clear();
		ArrayList<Areas> allAreas = event.getAreasSorted();

		lastExpandedSection = -1;
		for (Areas area : allAreas) {

			String showInTabs[] = area.showInTabs();
			ArrayList<Lineup> lineups;
			// When times are hidden or payment is blocked and the hide mode is
			// SHOW_ALPHABETICALLY, the extra true argument is passed to getLineupsPerDay.
			if ((Utils.isPaymentBlocked(area) || area.hideTimes())
					&& area.getHideMode() == Areas.HideMode.SHOW_ALPHABETICALLY) {
				lineups = area.getLineupsPerDay(day, tz, context, true);
			} else {
				lineups = area.getLineupsPerDay(day, tz, context);
			}
			// Tab membership means showInTabs has more than one entry or a non-empty first entry;
			// an untagged area is a single empty string.
			if (lineups.size() > 0 && (showInTabs.length > 1 || !showInTabs[0].equals(""))) {
				// Areas assigned to specific tabs are not shown in the day list
				continue;
			}
			if(lineups.size() > 0) {
				this.myAreas.add(area);
				allLineups.add(lineups);

				// The check uses the size of all areas, not the filtered list. Example: areas with
				// ids 5 and 7, where 5 is filtered out and lastExpandedSectionId is 7, place area
				// 7 at position 0, so 0 is returned.
				if(area.getId() == lastExpandedSectionId || allAreas.size() == 1) {
					lastExpandedSection = myAreas.size()-1;
				}
			}
		}
		notifyDataSetChanged();
		return lastExpandedSection;

	}

	public int setVipDay(Date day, TimeZone tz, String tabName) {
		myAreas.clear();
		allLineups.clear();
		ArrayList<Areas> allAreas = event.getAreasSorted();

		lastExpandedSection = -1;
		for (Areas area : allAreas) {
			String showInTabs[] = area.showInTabs();

			ArrayList<Lineup> lineups = area.getLineupsPerDay(day,tz, context);
			// Unlike setDay, only areas whose tab list contains tabName are kept, and the
			// alphabetical lineup variant is never used.
			if (lineups.size() > 0 && (showInTabs.length > 0) && (Arrays.asList(showInTabs).contains(tabName))) {
				this.myAreas.add(area);
				allLineups.add(lineups);
				if(area.getId() == lastExpandedSectionId || allAreas.size() == 1) {
					lastExpandedSection = myAreas.size()-1;
				}
			}
		}
		notifyDataSetChanged();
		return lastExpandedSection;
	}

	/**
	 * Set up the Permanent performances tab.
	 * @param tabName the tab name to filter the areas on
	 * @return The position of the expanded section, or -1
	 */
	public int setPermanentPerformances(String tabName) {
		myAreas.clear();
		allLineups.clear();
		ArrayList<Areas> allAreas = event.getAreasSorted();

		lastExpandedSection = -1;
		for (Areas area : allAreas) {
			String showInTabs[] = area.showInTabs();
			// This tab uses each area's whole lineup rather than one day's entries.
			ArrayList<Lineup> lineups = area.getLineup();

			// An area qualifies if it is tagged with tabName, or if it is untagged and the tab is
			// "TIMES"; in both cases it needs at least one lineup entry.
			if (lineups.size() > 0 && ((showInTabs.length > 0) && (Arrays.asList(showInTabs).contains(tabName))
					|| (showInTabs.length < 2 && showInTabs[0].equals("") && tabName.equals("TIMES")))
				) {
				this.myAreas.add(area);
				allLineups.add(lineups);
				if(area.getId() == lastExpandedSectionId || allAreas.size() == 1) {
					lastExpandedSection = myAreas.size()-1;
				}
			}
		}
		notifyDataSetChanged();
		return lastExpandedSection;
	}

	
	/*
	 * Views for the parent section header item / row in the list of artists/times
	 */
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup viewGroup) {
		
		// A new row is inflated on every call and the recycled view argument is ignored.
		RelativeLayout result = (RelativeLayout) inflater.inflate(R.layout.fragment_event_locations_list_parent_item, null);
		Text text = (Text) result.findViewById(R.id.times_parent_list_item_name);
		text.setText(""+myAreas.get(groupPosition).getName());
		text.makeBold();

		ImageView icon = (ImageView) result.findViewById(R.id.times_parent_list_status_indicator);
		RelativeLayout wrapper = (RelativeLayout) result.findViewById(R.id.times_parent_list_item_wrapper);
		int color=0;
		try {
			color = Color.parseColor(myAreas.get(groupPosition).getColour());
		}
		catch (Exception e) {
			// If the area colour does not parse, odd positions get a fixed pink and even positions
			// keep 0, a fully transparent ColorDrawable.
			if (groupPosition%2 == 1)
				color = Color.parseColor("#f71c54");
		}
        Drawable colorDrawable = new ColorDrawable(color);  
        wrapper.setBackground(colorDrawable);
        if (isExpanded) {
        	icon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_open));
        }
        else {
        	icon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_closed));
        }
		
		return result;
	}

	/*
	 * Views for the Child / Items in the list that actually represent an artist performing.
	 */
	
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ArrayList<Lineup> todaysLineups = allLineups.get(groupPosition);
		View result;
		
		// Index lineups.size() is one past the last performance and is the sponsor row;
		// getChildrenCount adds it only when a SPONSOR_ADSMALL image exists.
		if(childPosition == todaysLineups.size()) {			

			// Make a Sponsor View
			LinearLayout sponsor_row = (LinearLayout) inflater.inflate(R.layout.fragment_event_location_list_sponsor_item, null);
			result = sponsor_row;
			ImageView sponsor_image = (ImageView) sponsor_row.findViewById(R.id.locations_list_sponsor_item_image);

			String img_url = "";
			if ((myAreas.get(groupPosition)).getSponsorImage("SPONSOR_ADSMALL") != null){
				img_url = (myAreas.get(groupPosition)).getSponsorImage("SPONSOR_ADSMALL").getUri();
			}
			
			// The image is requested only for a non-empty URI; otherwise the sponsor row stays
			// blank but can still be clicked.
			if(img_url != null && img_url.length() > 0) {
				CustomImageWrapper.displayImage(img_url, sponsor_image, animateFirstListener);
			}
			sponsor_row.setOnClickListener(new View.OnClickListener() {
				
				@Override //Start the performance / sponsor detail page from lineup item
				public void onClick(View v) {
					Intent i = new Intent(context, PerformanceViewActivity.class);
					i.putExtra("performance_id", myAreas.get(groupPosition).getSponsorId());
					i.putExtra("type", "sponsor");
					context.startActivity(i);
				}
			});
		} else {
		
			// Make a Performance view
		PerformerItemView item2 = (PerformerItemView) convertView;
		// getChildType gives performances type 0 and the sponsor row type 1, so the list only
		// hands back a PerformerItemView as convertView here.
		if (item2 == null) {
			item2 = PerformerItemView.inflate(parent);
		}
		item2.setItem(todaysLineups.get(childPosition), myAreas.get(groupPosition));
		result = item2;

		}
		
		return result;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return myAreas.size();
	}

	/*
	 * Get the number of rows in a group, i.e. the number of views getChildView should supply
	 */
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		// Because of the ||, a group has no children only when times are hidden or payment is
		// blocked and the hide mode is COMPLETELY; otherwise it has one child per lineup plus one
		// sponsor row.
		if (!myAreas.get(groupPosition).hideTimes() && !Utils.isPaymentBlocked(myAreas.get(groupPosition)) 
				|| myAreas.get(groupPosition).getHideMode() != Areas.HideMode.COMPLETELY) {
			childrenCount = allLineups.get(groupPosition).size();
			if((myAreas.get(groupPosition)).getSponsorImage("SPONSOR_ADSMALL") != null){
				childrenCount = childrenCount + 1;
			}
		}
		
		return childrenCount;
	}
	
	@Override
	public int getChildTypeCount () {
		return 2;
	}
	
	@Override
	public int getChildType (int groupPosition, int childPosition) {
		int result=0;
		ArrayList<Lineup> todaysLineups = allLineups.get(groupPosition);
		// Matches the sponsor index rule in getChildView; getChildTypeCount returns 2 to cover
		// both types.
		if(childPosition == todaysLineups.size()) {
			result=1;
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupId, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return myAreas.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupId, int childPosition) {
		// The sponsor row reuses the area id as its child id, which hasStableIds relies on.
		if (childPosition == allLineups.get(groupId).size()) {
			return myAreas.get(groupId).getId();
		}
		return allLineups.get(groupId).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override 
	public boolean areAllItemsEnabled () {
		return false;
	}
	
	@Override 
	public boolean isEmpty () {
		return false;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		Log.d(TAGNAME, "Expanding section: "+groupPosition);
		// Stores the id rather than only the position, so the next set* call can find this area at
		// its new index and return it.
		lastExpandedSectionId = myAreas.get(groupPosition).getId();
		lastExpandedSection = groupPosition;
		
		// Posts the expanded position and area on the default EventBus.
		EventBus.getDefault().post(new EventListExpanded(groupPosition, myAreas.get(groupPosition)));
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		Log.d(TAGNAME, "Collapsing section: "+groupPosition);
		// Only collapsing the group that is being tracked clears the record; collapsing any other
		// group leaves it unchanged.
		if (myAreas.get(groupPosition).getId() == lastExpandedSectionId) {
			lastExpandedSectionId = -1;
			lastExpandedSection = -1;
		}
	}
	
	/**
	 * An EventBus subscriber method by naming convention, called on the main thread when a new
	 * ServerUser is posted; it stores the user and redraws the rows.
	 */
	public void onEventMainThread(ServerUser newUser) {
		Log.d(TAGNAME, "Received new server user, refreshing data");
		this.user = newUser;
		this.notifyDataSetChanged();
	}

	/**
	 * On logout the cached user is cleared and the rows are redrawn.
	 */
	public void onEventMainThread(UserLogout logoutEvent) {
		user = null;
		notifyDataSetChanged();
	}
	
	

}
