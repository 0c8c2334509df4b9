/*
 * Pages through the programme's events in a ViewPager, or shows a "no events" text when the list
 * is empty. The Programme comes from the EventBus sticky store, not from the fragment arguments.
 * Whenever the fragment starts or becomes visible, setEventFocus chooses the page in this order:
 * an event passed to setActiveItem, else the page recorded in onSaveInstanceState, else a running
 * event the user attends, else the event with the nearest future start. ServerUser and UserLogout
 * events arrive between onResume and onPause and make the adapter redraw its pages. The Flurry
 * session spans the same resume-to-pause window.
 */
package com.evlemex.festyvent.view.root;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.CalendarPagerAdapter;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.RootPagerAdapterChangeEvent;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CalendarFragment extends Fragment {

    private Programme programme;
    private ViewPager mViewPager;
    private TextView noEventsView;
    private CalendarPagerAdapter adapter;
    private ServerUser serverUser;
    private Events currentEvent;
    /**
     * -1 means no page has been recorded. Once onSaveInstanceState sets it, nothing resets it, so
     * from then on it wins over the attending-list and date choices.
     */
    private int mAdapterPos = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are looked up through the activity, not the fragment's own view, so they must
        // already be in the activity's hierarchy at this point.
        mViewPager = (ViewPager) getActivity().findViewById(R.id.calendar_fragment_view_pager);
        noEventsView = (TextView) getActivity().findViewById(R.id.calendar_fragment_no_events_view);

        getArguments().getString("programme");

        // Returns null if no Programme has been posted as sticky. In that case neither the pager
        // nor the empty text is touched.
        programme = EventBus.getDefault().getStickyEvent(Programme.class);

        if (programme != null)
        {
            if (programme.getEvents() != null && programme.getEvents().size() > 0)
            {
                adapter = new CalendarPagerAdapter(getActivity(), programme);
                mViewPager.setAdapter(adapter);
                // Setting the offscreen limit to the event count keeps every page alive at once.
                mViewPager.setOffscreenPageLimit(programme.getEvents().size());
            } else {
                mViewPager.setVisibility(View.GONE);
                noEventsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        FlurryAgent.onEndSession(getActivity());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the same guard as setUserVisibleHint. setEventFocus relies on getEvents being
        // non-null and non-empty.
        if (programme != null && programme.getEvents() != null && programme.getEvents().size() > 0) {
            setEventFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
        // Registration happens here, after onStart, so the first time onStart runs setEventFocus
        // the serverUser field is still unset and the date-based choice applies.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only stores the user and redraws the pages. The current page is left as it is.
     */
    public void onEventMainThread(ServerUser user) {
        serverUser = user;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UserLogout logout) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setEventFocus() {

        // The requested event is used once and then cleared, so later focus calls fall back to the
        // other rules.
        if (currentEvent != null)
        {

            int pos = 0;
            // Events are matched by uid. If no event matches, the pager stays on its current page.
            for (Events event : programme.getEvents())
            {
                if (event.getUid().equals(currentEvent.getUid()))
                {
                    mViewPager.setCurrentItem(pos);
                    break;
                }
                pos++;
            }

            currentEvent = null;
        }
        else
        {
            if (mAdapterPos > -1)
            {
                mViewPager.setCurrentItem(mAdapterPos);
            }
            else if (serverUser != null)
            {
                // With an empty attending list the nearest upcoming event is focused.
                if (serverUser.getAttending().size() > 0) {
                    // Sorts the user's attending list in place, as the programme sorts its events.
                    Collections.sort(serverUser.getAttending(), Programme.BY_OFFICIAL_START);

                    // Defaults to the first page, although it is only used once a match sets
                    // onGoingEventAvaliable.
                    int position = 0;
                    boolean onGoingEventAvaliable = false;
                    Date today = new Date();

                    // find the first attended event that is currently running
                    loop:
                    for (int i = 0; i < programme.getEvents().size(); i++) {
                        for (int y = 0; y < serverUser.getAttending().size(); y++) {
                            // Both time checks are strict, so an event starting or ending exactly
                            // now does not count as running. The labelled break leaves both loops
                            // at the first match in programme order.
                            if (programme.getEvents().get(i).getUid().equals(serverUser.getAttending().get(y).getUid()) &&
                                    programme.getEvents().get(i).getOfficialStart() != null && programme.getEvents().get(i).getOfficialEnd() != null &&
                                    today.after(programme.getEvents().get(i).getOfficialStart()) && today.before(programme.getEvents().get(i).getOfficialEnd())) {
                                position = i;
                                onGoingEventAvaliable = true;
                                break loop;
                            }
                        }
                    }
                    if (onGoingEventAvaliable) {
                        mViewPager.setCurrentItem(position);
                    } else {
                        setDefaultEventFocus();
                    }
                } else {
                    setDefaultEventFocus();
                }
            } else {
                setDefaultEventFocus();
            }
        }
    }

    /**
     * Collects the events' start dates and asks Utils.getNearestDate for the nearest one to now.
     * Any nearest date that is not in the future is removed, together with its duplicates, and the
     * question is asked again. This repeats until a future date comes back or the call returns
     * null. Then the first event with that start date becomes the page, or page 0 if none is
     * found. For example, if yesterday is returned first, it is dropped; if tomorrow comes next,
     * the first event starting tomorrow gets focus.
     */
    private void setDefaultEventFocus() {

        Date today = new Date();
        boolean isAfterToday = false;
        int position = 0;

        List<Date> lsDates = new ArrayList<Date>();
        for (Events event : programme.getEvents())
            if (event.getOfficialStart() != null)
                lsDates.add(event.getOfficialStart());


        // drop past dates until the nearest one lies in the future
        Date nearestDate = Utils.getNearestDate(lsDates, today);
        while (!isAfterToday && nearestDate != null)
        {
            // The start must be strictly after now. A start equal to now counts as past and is
            // removed.
            if (today.compareTo(nearestDate) < 0)
                isAfterToday = true;
            else
            {
                Iterator<Date> i = lsDates.iterator();
                while (i.hasNext())
                {
                    Date curr = i.next();
                    // Every entry equal to the nearest date is removed, so duplicate start dates
                    // cannot be returned again and the loop always shrinks the list.
                    if (curr.compareTo(nearestDate) == 0)
                        i.remove();
                }

                nearestDate = Utils.getNearestDate(lsDates, today);
            }
        }

        for (int i = 0; i < programme.getEvents().size(); i++)
        {
            // With no future start found, position stays 0.
            if (nearestDate != null)
            {
                if (programme.getEvents().get(i).getOfficialStart() != null && programme.getEvents().get(i).getOfficialStart().compareTo(nearestDate) == 0)
                {
                    position = i;
                    break;
                }
            }
        }

        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page is kept in a field, not written to outState, so it is only reused by this
        // fragment instance.
        mAdapterPos = mViewPager.getCurrentItem();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posted on every call, including when the fragment is being hidden.
        EventBus.getDefault().post(new RootPagerAdapterChangeEvent(RootPagerAdapterChangeEvent.FragmentIdentifiers.CALENDAR));
        if (isVisibleToUser && programme != null && programme.getEvents() != null && programme.getEvents().size() > 0) {
            setEventFocus();
        }
    }

    /**
     * The event is only stored here. It is applied and cleared by the next setEventFocus, run from
     * onStart or when the fragment becomes visible.
     */
    public void setActiveItem(Events event){
        currentEvent = event;
    }

}
