/*
 * Shows a filtered subset of a list of events in a ListView. allevents holds the full list and
 * events holds the visible subset. setTagId keeps events that carry a given tag, or all events
 * when the id is negative, and setFilter keeps events whose name contains the text regardless of
 * case. updateEvents swaps in a new full list and clears the tag. Each of these rebuilds events
 * from allevents, so a name filter and a tag filter replace each other rather than combining. The
 * ServerUser and UserLogout handlers make the visible rows refresh their user data without
 * rebuilding the list.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.search.Tag;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.root.listviewItems.EventItemView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class EventsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Events> allevents;
    private ArrayList<Events> events;
    String TAGNAME ="EventsListAdapter";

    private Context context;
	private ListView lv;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public EventsListAdapter(Context context, ArrayList<Events> eventsFull, ListView lv) {
        this.context = context;

        this.allevents = eventsFull;
        this.lv = lv;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // events must be filled before getCount is called, and -1 copies the full list into it.
        setTagId(-1);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the event.
        return position;
    }
    @Override
    public long getItemId(int position) {

        // The id is the event uid parsed as a long, and hasStableIds depends on it. A non-numeric
        // uid makes parseLong throw NumberFormatException.
        return Long.parseLong(events.get(position).getUid());

    }

    public void setFilter(String text) {
        ArrayList<Events> filtered = new ArrayList<Events>();
        for (Events event : allevents) {
            // A null or empty text keeps every event. For example, "jazz" matches "Summer JAZZ
            // Night".
            if (text == null || text.length() == 0 || event.getName().toUpperCase().contains(text.toUpperCase())) {
                filtered.add(event);
            }
        }
        this.events = filtered;
        this.notifyDataSetChanged();
    }

    public void updateEvents(ArrayList<Events> events) {
        this.allevents = events;
        // This resets the view to the full new list. setTagId already notifies, so the next notify
        // repeats that.
        setTagId(-1L);

        this.notifyDataSetChanged();
    }

    public void setTagId(long tagId) {
        if (tagId >-1) {
            this.events = new ArrayList<Events>();
            for (Events ev : allevents) {
                for (Tag tag: ev.getTags()) {
                    if (tag.getId()==tagId) {
                        events.add(ev);
                        // The break stops at the first matching tag, so an event is added only
                        // once even if it carries the tag twice.
                        break;
                    }
                }
            }
        }
        else {
            this.events = new ArrayList<Events>();
            events.addAll(allevents);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, which assumes every row view in this list is an
        // EventItemView.
        EventItemView item = (EventItemView) convertView;
        if(item == null)
            item = EventItemView.inflate(parent);

        item.setItem(events.get(position));

        return item;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	private void refreshCells(){
		// Only the rows on screen exist as children. Child index i - start maps an adapter
		// position to its visible child.
		int start = lv.getFirstVisiblePosition();
	    int end = lv.getLastVisiblePosition();
	    
	    for(int i=start; i<=end; i++){
	    	if(lv.getChildAt(i-start) instanceof EventItemView){
	    		EventItemView eView = (EventItemView) lv.getChildAt(i-start);
	    		eView.refreshUserData();
	    	}
	    }
	}
    
    //EventBus
    
    public void onEventMainThread(ServerUser user){
    	// EventBus calls this on the main thread for each ServerUser posted to a bus this adapter
    	// is registered with. The rows update in place, with no notifyDataSetChanged.
    	Log.d(TAGNAME, "Got server user sent to me: " + user.getEmailAddress());
    	refreshCells();
    }

    public void onEventMainThread(UserLogout user){
    	// Logout triggers the same in-place refresh, and each row re-reads the user state itself.
    	refreshCells();
    }
    
    
}
