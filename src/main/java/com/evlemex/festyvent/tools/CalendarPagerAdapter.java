/*
 * Supplies a ViewPager with one ItemCalendarView page per event in a Programme and routes each
 * page's profile and tickets actions. A profile action opens the event view when the event is
 * unlocked or when the sticky ServerUser on the default EventBus attends it. Otherwise it sends a
 * signed-out user to login and a signed-in non-attendee to the locked-event screen. Before
 * starting that activity it posts a sticky ApplicationLevel(false). A tickets action opens the
 * first ticket URL in WebViewActivity with the programme's theme colours, and does nothing when
 * the event has no ticket URLs.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.individualViews.ItemCalendarView;
import com.evlemex.festyvent.view.root.LockedEventActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import de.greenrobot.event.EventBus;

public class CalendarPagerAdapter extends PagerAdapter{
	private Context context;
	private Programme programme;
	
	public CalendarPagerAdapter(Context context, Programme programme) {
		super();
		this.context = context;
		this.programme = programme;
	}

	@Override
	public int getCount() {
		// The page count is read from the programme's event list on every call, so it follows
		// changes to that list.
		return programme.getEvents().size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by reference, because instantiateItem returns the page view itself as
		// its key object.
		return arg0==((ItemCalendarView)arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final ItemCalendarView item = new ItemCalendarView(context);
		item.setModel(programme,position);	
		item.setOnCalendarViewListener(new ItemCalendarView.OnCalendarClickListener() {
			
			@Override
			public void onClick(ItemCalendarView.CalendarViewAction action, int position) {
				Events event = programme.getEvents().get(position);
				switch (action) {
                case PROFILE:{
                	// The user is read at click time, so a login or logout that happens after the
                	// page was built is taken into account.
                	ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
                    	Intent intent;
                    	// Worked cases: an unlocked event opens EventViewActivity for any user. A
                    	// locked event with a null user opens login. A locked event with a
                    	// signed-in non-attendee opens LockedEventActivity with the id, thumbnail
                    	// and name, but not the full image.
                    	if (!event.isLockedEvent() || (user != null && user.isAttending(event))) {
	                        intent = new Intent(context, EventViewActivity.class);

	                        intent.putExtra("event_id", event.getUid());
	                        intent.putExtra("event_thumbnail_image", event.getThumbnailImage());
	                        intent.putExtra("event_image", event.getImage());
	                        intent.putExtra("event_name", event.getName());
                    	} else {
                    		if (user == null) {
                    			intent = new Intent(context, LoginUserActivity.class);
                    		} else {
                    			intent = new Intent(context, LockedEventActivity.class);
                    			intent.putExtra("event_id", event.getUid());
		                        intent.putExtra("event_thumbnail_image", event.getThumbnailImage());
		                        intent.putExtra("event_name", event.getName());
                    		}
                    	}
                  

                    // This is posted as a sticky event before the activity starts, so subscribers
                    // that register later still receive it.
                    EventBus.getDefault().postSticky(new ApplicationLevel(false));
                    context.startActivity(intent);
                    break;
                }
                case TICKETS:{
                	// Only the first ticket URL is used, and an empty list makes the click do
                	// nothing.
                	if(event.getTicketUrls().size()>0){
	                    Intent intent = new Intent(context, WebViewActivity.class);
	                    Bundle bundle = new Bundle();
	                    bundle.putString("url_link", event.getTicketUrls().get(0));
	                    bundle.putString("url_name", "Tickets");
	                    bundle.putString("primaryColor", programme.getTheme().getPrimaryColour());
	                    bundle.putString("textColor", programme.getTheme().getTextColour());
	                    intent.putExtras(bundle);
	                    context.startActivity(intent); 
                	}
                    break;
                }
				}
				
			}
		});
        
        // The page has to be added to the container here, because destroyItem later removes this
        // same view.
        container.addView(item);     
        
        return item;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((ItemCalendarView)object);
	}
	
	@Override
	public int getItemPosition(Object object){
	   // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so existing pages
	   // reflect changes to the programme.
	   return POSITION_NONE;
	}

}
