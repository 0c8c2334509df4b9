/*
 * Lists the lineup slots of one event, pairing each Lineup with the event performance of the same
 * id to show its name, start time and a going toggle. The signed-in user is read from the sticky
 * ServerUser on the default EventBus at construction. After that, the ServerUser and UserLogout
 * handlers keep it current, and each one redraws the list. Tapping the toggle posts LineupGoing or
 * LineupNotGoing for the slot, or opens login when no user is known. Tapping the row opens
 * PerformanceViewActivity for that performance.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.LineupNotGoing;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EventsTimesListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Performances> performances;
	private ArrayList<Lineup> lineups;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private int performanceIndex = 0;
	private SingleEvent event;
	private ServerUser user;
	
	public EventsTimesListAdapter(Context context, SingleEvent event, ArrayList<Lineup> lineups) {
		this.event = event;
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		this.lineups = lineups;
		this.performances = event.getPerformances();
		
		// This is a snapshot of the signed-in user. It is null when no ServerUser has been posted
		// as sticky.
		user = EventBus.getDefault().getStickyEvent(ServerUser.class);
	}
	public int getCount() {
		return lineups.size();
	}

	public Object getItem(int position) {
		return lineups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
    	LinearLayout result = (LinearLayout) inflater.inflate(
    			R.layout.fragment_event_times_list_item, null);
    	
    	
    	TextView text=(TextView)result.findViewById(R.id.times_list_item_title);
    	TextView hour=(TextView)result.findViewById(R.id.times_list_item_hour);
    	ImageView image=(ImageView)result.findViewById(R.id.times_list_item_image);
		Performances performance = null;
		// The id is captured here for the row's click handler below.
		final Long id = lineups.get(position).getPerformance().getId();
		// This is a linear search through the event's performances for the one this lineup refers
		// to, and the first match wins.
		for (performanceIndex = 0; performanceIndex < event.getPerformances().size(); performanceIndex++){
			if (event.getPerformances().get(performanceIndex).getId() == lineups.get(position).getPerformance().getId()){
				performance = event.getPerformances().get(performanceIndex);
				break;
			}
		}
		// When the performance has no name, the title keeps the layout's default text.
		if (performance.getName() != null) {
			text.setText(performance.getName() + "");
		}
		String timeString = lineups.get(position).getStartString();
		// This keeps everything from the first space onward, space included, so "Fri 21:30" shows
		// " 21:30". A string with no space makes indexOf return -1 and substring throw.
		hour.setText(timeString.substring(timeString.indexOf(" "),timeString.length()));
		

		ImageView goingImage = (ImageView) result.findViewById(R.id.times_list_item_going);
		
		
		// There are three states. An attending user gets the dark icon, which un-goes on tap. A
		// non-attending user gets the gray icon, which goes on tap. No user gets the gray icon,
		// which opens login on tap.
		if (user != null) {
			if (user.isAttendingLineup(lineups.get(position))) {
				goingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_odark));
				goingImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The click only posts the event and does not change the icon itself. The
						// icon is redrawn only when the list is notified, for example by a new
						// ServerUser.
						EventBus.getDefault().post(new LineupNotGoing(lineups.get(position), event));
					}
				});
			} else {
				goingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
				goingImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						EventBus.getDefault().post(new LineupGoing(lineups.get(position), event));
					}
				});
				
			}
		} else {
			goingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));
			goingImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, LoginUserActivity.class);
					context.startActivity(intent);
				}
			});
			
		}
		
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PerformanceViewActivity.class);
				// The cast unboxes the id so it is stored as a long extra. The event uid is sent
				// as a string.
				intent.putExtra("performance_id", (long) id);
				intent.putExtra("event_id", event.getUid() + "");
				context.startActivity(intent);
				
			}
		});
		
    	return result;
    }
    
    public void onEventMainThread(ServerUser user){
    	// The user snapshot is replaced and the list redrawn so the going icons match the new
    	// user.
    	this.user = user;
    	notifyDataSetChanged();
    }
    
    public void onEventMainThread(UserLogout user) {
    	// After logout, every toggle is drawn gray and opens login.
    	this.user = null;
    	notifyDataSetChanged();
    }

}
