/*
 * Lists the user's events for one category, chosen by the "fragment_number" argument. Registering
 * sticky on the EventBus in onStart delivers the latest ServerUser to onEventMainThread at once,
 * and each later post does the same; that call rebuilds the list through refreshList. The inner
 * adapter reads the shared my_events field on every call, so replacing that field and notifying
 * the adapter is enough to redraw.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.ViewedEvents;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.evlemex.festyvent.view.root.listviewItems.EventItemView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyEventsGoingFragment extends Fragment {

	/**
	 * Replaced wholesale by refreshList; the adapter always reads this field, never a copy of the
	 * list.
	 */
	ArrayList<Events> my_events = new ArrayList<Events>();

	private EventsListAdapter eventsListAdapter;

	ListView my_events_list;
	MyEditText search;

	String TAGNAME = "EventsListAdapter";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myevents_going, container, false);
		my_events_list = (ListView) rootView.findViewById(R.id.myevent_going_listview);
		search = (MyEditText) rootView.findViewById(R.id.myevent_going_search);

		search.clearFocus();

		eventsListAdapter = new EventsListAdapter(getActivity());
		my_events_list.setAdapter(eventsListAdapter);

		return rootView;

	}

	public void refreshList() {

		final ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
		// The category index comes from the fragment arguments, so the fragment must be created
		// with "fragment_number" set.
		final ServerUser.EventCategory pos = ServerUser.EventCategory.fromInteger(getArguments().getInt("fragment_number"));

		// The viewed category is built from the sticky ViewedEvents cache for this user; other
		// categories come from the user's attending lists.
		if (pos == ServerUser.EventCategory.VIEWED) {
			// BUILD FROM CACHE
			my_events = EventBus.getDefault().getStickyEvent(ViewedEvents.class).getEvents(user);
		}else{
			if (FestyventApplication.isGoldApp()) {
				// The gold build limits attending events to the build's programme, whose id string
				// is parsed as a long.
				my_events = user.getAttending(pos, Long.parseLong(StaticDataBuildInfo.getInstance(getActivity()).getProgrammeId()));
			} else {
				my_events = user.getAttending(pos);
			}
		}

		// A null result hides the list instead of notifying the adapter.
		if (my_events != null) {
			my_events_list.setVisibility(View.VISIBLE);
			eventsListAdapter.notifyDataSetChanged();
		} else {
			my_events_list.setVisibility(View.GONE);
		}

	}

	// This method will be called when a ServerUser is posted
	public void onEventMainThread(ServerUser user) {
		refreshList();

	}

	@Override
	public void onStart() {
		super.onStart();
		// registerSticky hands over the current sticky ServerUser right away, which triggers the
		// first refresh.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		// Unregistering in onStop pairs with onStart, so no refresh reaches a stopped fragment.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/***********************/
	/** - List Adapter - ***/
	/**********************/
	public class EventsListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		Intent intent;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public EventsListAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return my_events.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			// The row id is the event uid parsed as a long, which backs the stable-ids claim
			// below.
			return Long.parseLong(my_events.get(pos).getUid());
		}


		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d(TAGNAME, "Getting view: " + position);

			// A recycled row is reused; a new EventItemView is inflated only when there is none.
			EventItemView cell = (EventItemView) convertView;
			if (cell == null) {
				cell = EventItemView.inflate(parent);
			}

			// In the gold build with a sticky Programme, the row shows the programme's own record
			// for the event; otherwise it shows the list entry as is.
			if (FestyventApplication.isGoldApp()) {
				Programme p = EventBus.getDefault().getStickyEvent(Programme.class);
				if (p != null) {
					cell.setItem(p.getEvent(my_events.get(position)));
				} else {
					cell.setItem(my_events.get(position));
				}
			} else {
				cell.setItem(my_events.get(position));
			}

			return cell;
		}
	}

}
