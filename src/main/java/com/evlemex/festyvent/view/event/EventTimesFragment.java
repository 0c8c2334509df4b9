/*
 * Shows an event's lineup one day at a time. onCreateView reads the sticky SingleEvent from
 * EventBus and lists every date from the official start to the official end. It then gathers the
 * lineups of all areas and groups them under the dates their start strings match, keeping only
 * dates that have entries. The first kept day is shown through an EventsTimesListAdapter, and the
 * next and previous arrows cycle through the days, wrapping at both ends. setCustomColors runs
 * last and paints the header views with the event theme colours or built-in defaults.
 */
package com.evlemex.festyvent.view.event;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.MyDailyLineUps;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.EventsTimesListAdapter;
import com.evlemex.festyvent.tools.Text;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

public class EventTimesFragment extends Fragment {
    private SingleEvent event;
    private Context context;
    private Text date;
    private Text date_text;
    private ImageView next_date;
    private ImageView previous_date;
    private ListView lv;
    private Calendar current_date;
    private String date_to_show;
    private EventsTimesListAdapter eventsTimesListAdapter;
    private String official_start;
    private int number_of_days_between;
    private Calendar calendar_start;
    private Calendar calendar_end;
    /**
     * Dates as "yyyy/MM/dd" strings: first every calendar day of the event, later only the days
     * that have lineups, so index i lines up with myDailyLineUps index i.
     */
    private ArrayList<String> days;
    private ArrayList<MyDailyLineUps> myDailyLineUps;
    private ArrayList<Lineup> lineups;
    /**
     * Zero-based index of the day on screen, shared by both arrow listeners; the label shows it
     * plus one.
     */
    private int current_day;

    private Text label_stage;
    private Text label_going;
    private Text label_artist;
    private Text label_time;

    private RelativeLayout top_bar;

    private String primaryColour, secondaryColour, textColour;

    /**
     * Spells a non-negative number in upper-case English words by recursing on the remainder of
     * each range: a table below 20, tens plus ones, hundreds joined with "and", then thousands and
     * millions built from calls on quotient and remainder.
     */
    public static String numToWord(Integer number)
    {
        if(number < 20){
            String[] below_20 = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight",
                    "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
                    "Seventeen", "Eighteen", "Nineteen"};
            return below_20[number].toUpperCase();
        }
        if(number < 100){
            String[] below_100 = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy",
                    "Eighty", "Ninety"};
            // Example: 21 gives below_100[2] "Twenty" plus " " plus numToWord(1) "ONE",
            // upper-cased to "TWENTY ONE"; 40 has no remainder, so it is just "FORTY". Slots 0 and
            // 1 are empty because numbers below 20 never reach this branch.
            return (below_100[number / 10] + (number % 10>0 ? (" " + numToWord(number % 10)) : "")).toUpperCase();
        }
        if(number < 1000){
            String[] below_1000 = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
                    "Eight", "Nine"};
            // Example: 105 gives "One Hundred and " plus numToWord(5), which upper-cases to "ONE
            // HUNDRED AND FIVE".
            return (below_1000[number / 100] + " Hundred" + (number % 100>0 ? " and " + numToWord(number % 100) : "")).toUpperCase();
        }
        if(number < 1000000)
            return (numToWord(number / 1000) + " Thousand " + (number % 1000>0 ? (" " + numToWord(number % 1000)) : "")).toUpperCase();
        return (numToWord(number / 1000000) + " Million " + (number % 1000000>0 ? (" " + numToWord(number % 1000000)) : "")).toUpperCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_event_times, container, false);
        context = getActivity();
        // The event comes from the sticky EventBus post, so a SingleEvent must be posted sticky
        // before this view is created; every later step and setCustomColors read it.
        event = EventBus.getDefault().getStickyEvent(SingleEvent.class);

        date = (Text) rootView.findViewById(R.id.fragment_times_date);
        date_text = (Text) rootView.findViewById(R.id.fragment_times_date_text);
        date_text.makeBold();
        next_date = (ImageView) rootView.findViewById(R.id.fragment_times_next_date);
        previous_date = (ImageView) rootView.findViewById(R.id.fragment_times_previous_date);

        lv = (ListView) rootView.findViewById(R.id.fragment_times_list);

        label_artist = (Text) rootView.findViewById(R.id.fragment_times_label_artist);
        label_going = (Text) rootView.findViewById(R.id.fragment_times_label_going);
        label_stage = (Text) rootView.findViewById(R.id.fragment_times_label_stage);
        label_time = (Text) rootView.findViewById(R.id.fragment_times_label_time);

        top_bar = (RelativeLayout) rootView.findViewById(R.id.rel_lay_gen);

        // Days and lineups are built only when both official date strings exist; otherwise the
        // list stays empty, but the colours are still applied below.
        if(event.getOfficialStartString()!=null && event.getOfficialEndString()!=null){
            days = new ArrayList<>();
            current_day = 0;
            //start_date
            if(event.getOfficialStartString().length()>9){
                // The first ten characters are taken as the date part, and dashes become slashes
                // so it has the same shape as the strings built in the loop below; the fixed
                // offsets 0-4, 5-7 and 8-10 assume a "yyyy-MM-dd" layout.
                official_start = event.getOfficialStartString().substring(0, 10);
                official_start = official_start.replace('-', '/');
                int yyyy = Integer.parseInt(official_start.substring(0, 4));
                int mm = Integer.parseInt(official_start.substring(5, 7));
                int dd = Integer.parseInt(official_start.substring(8, 10));
                calendar_start = Calendar.getInstance();
                // Calendar months are zero-based
                calendar_start.set(yyyy, mm - 1, dd);
                // current_date is the same Calendar object as calendar_start, so advancing it in
                // the loop also moves calendar_start.
                current_date = calendar_start;
                date_to_show = official_start;
            }
            //end_date
            if(event.getOfficialEndString().length()>9){
                String official_end = event.getOfficialEndString().substring(0,10).replace('-','/');
                int yyyy = Integer.parseInt(official_end.substring(0, 4));
                int mm = Integer.parseInt(official_end.substring(5, 7));
                int dd = Integer.parseInt(official_end.substring(8, 10));
                calendar_end = Calendar.getInstance();
                calendar_end.set(yyyy, mm - 1, dd);
            }

            // Compares millisecond instants. Both calendars keep the time of day set by
            // getInstance, and calendar_end is created after calendar_start, so on the end day
            // current_date is normally not later and that day is added too.
            while(current_date.getTime().getTime() <= calendar_end.getTime().getTime()){
                days.add(date_to_show);
                //one day added
                current_date.add(Calendar.DATE, 1);
                // Rebuilds the string with zero-padded month and day so each entry has the same
                // "yyyy/MM/dd" shape as the first. Calendar.MONTH is zero-based, hence the +1:
                // month index 2 becomes "03".
                date_to_show = current_date.get(Calendar.YEAR) + "/";
                if(current_date.get(Calendar.MONTH) + 1 < 10){
                    date_to_show = date_to_show + "0" + (current_date.get(Calendar.MONTH) + 1) + "/";
                } else {
                    date_to_show = date_to_show + (current_date.get(Calendar.MONTH) + 1) + "/";
                }
                if(current_date.get(Calendar.DAY_OF_MONTH) < 10){
                    date_to_show = date_to_show + "0" + current_date.get(Calendar.DAY_OF_MONTH);
                } else {
                    date_to_show = date_to_show + current_date.get(Calendar.DAY_OF_MONTH);
                }
            }

            //all lineups for event
            //make new structure
            if(event.getAreas()!=null){
                myDailyLineUps = new ArrayList<>();
                lineups = new ArrayList<>();
                //get every lineup from every area
                for (int i = 0; i < event.getAreas().size(); i++) {
                    for (int j = 0; j < event.getAreas().get(i).getLineup().size(); j++) {
                        lineups.add(event.getAreas().get(i).getLineup().get(j));
                    }
                }
                for (int i = 0; i < days.size(); i++) {
                    ArrayList<Lineup> one_day = new ArrayList<>();
                    for (int j = 0; j < lineups.size(); j++) {
                        // A lineup joins a day only when the first ten characters of its start
                        // string equal the day string exactly, separators included.
                        String date = lineups.get(j).getStartString().substring(0, 10);
                        if (days.get(i).equals(date)) {
                            one_day.add(lineups.get(j));
                        }
                    }
                    // Days without lineups are dropped, so "DAY n" counts only days that have
                    // entries.
                    if(one_day.size()>0){
                        myDailyLineUps.add(new MyDailyLineUps(days.get(i), one_day));
                    }
                }

                //update days
                if(myDailyLineUps.size()>0){
                    // days is rebuilt from the kept groups so that days.get(i) and
                    // myDailyLineUps.get(i) describe the same day for the arrow listeners.
                    days = new ArrayList<>();
                    for (int i = 0; i < myDailyLineUps.size(); i++) {
                        days.add(myDailyLineUps.get(i).getDate());
                    }
                    date_text.setText("DAY " + numToWord(current_day + 1));
                    date.setText(" (" + days.get(current_day) + ")");
                    // A new adapter is created for each day shown, both here and in the listeners,
                    // rather than updating one in place.
                    eventsTimesListAdapter = new EventsTimesListAdapter(context, event, myDailyLineUps.get(current_day).getLineups());
                    lv.setAdapter(eventsTimesListAdapter);

                    //number of days between
                    number_of_days_between = days.size();

                    // With a single day the arrows get no listeners, so tapping them does nothing.
                    if(number_of_days_between>1){
                        next_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                current_day++;
                                // Wraps from the last day back to the first: with three days,
                                // index 2 plus one gives 3, which resets to 0.
                                if(current_day == number_of_days_between)
                                    current_day = 0;
                                date_text.setText("DAY " + numToWord(current_day + 1));
                                date.setText(" (" + days.get(current_day) + ")");
                                eventsTimesListAdapter = new EventsTimesListAdapter(context, event, myDailyLineUps.get(current_day).getLineups());
                                lv.setAdapter(eventsTimesListAdapter);
                            }
                        });
                        previous_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                current_day--;
                                // Wraps backwards: from index 0 the decrement gives -1, which
                                // resets to number_of_days_between - 1, i.e. 2 for three days.
                                if(current_day == -1)
                                    current_day = number_of_days_between - 1;
                                date_text.setText("DAY " + numToWord(current_day + 1));
                                date.setText(" (" + days.get(current_day) + ")");
                                eventsTimesListAdapter = new EventsTimesListAdapter(context, event, myDailyLineUps.get(current_day).getLineups());
                                lv.setAdapter(eventsTimesListAdapter);
                            }
                        });
                    }
                } else {
                    // Reached when areas exist but no lineup start date matched any day; when
                    // areas are null the labels keep their layout text instead.
                    date_text.setText("There is no data");
                    date.setText("");
                }
            }
        }
        // Must run after all views are bound, since it colours top_bar, the four labels and both
        // date texts.
        setCustomColors();
        return rootView;
    }

    /**
     * Takes the three colours from the event theme, but if the theme is null or any one of its
     * colours is null, all three fall back to the built-in defaults together.
     */
    public void setCustomColors() {
        if (event.getTheme() != null) {
            if (event.getTheme().getPrimaryColour() == null || event.getTheme().getSecondaryColour() == null || event.getTheme().getTextColour() == null) {
                primaryColour = "#0393c4";
                secondaryColour = "#8c0032";
                textColour = "#ffffff";
            } else {
                this.primaryColour = event.getTheme().getPrimaryColour();
                this.secondaryColour = event.getTheme().getSecondaryColour();
                this.textColour = event.getTheme().getTextColour();
            }
        } else {
            this.primaryColour = "#0393c4";
            this.secondaryColour = "#8c0032";
            this.textColour = "#ffffff";

        }

        int primary, secondary_color, text_color;
        // Color.parseColor throws IllegalArgumentException for an unrecognised string. Each colour
        // falls back to its own default separately, so one bad theme value does not discard the
        // others.
        try {
            primary = Color.parseColor(primaryColour);
        } catch (IllegalArgumentException e) {
            primary = Color.parseColor("#0393c4");
        }

        try {
            secondary_color = Color.parseColor(secondaryColour);
        } catch (IllegalArgumentException e) {
            secondary_color = Color.parseColor("#8c0032");
        }

        try {
            text_color = Color.parseColor(textColour);
        } catch (IllegalArgumentException e) {
            text_color = Color.parseColor("#ffffff");
        }

        // The secondary colour backs the top bar and the column headers, and the text colour goes
        // on their text and on both date texts.
        top_bar.setBackgroundColor(secondary_color);
        label_stage.setBackgroundColor(secondary_color);
        label_stage.setTextColor(text_color);

        label_going.setBackgroundColor(secondary_color);
        label_going.setTextColor(text_color);

        label_artist.setBackgroundColor(secondary_color);
        label_artist.setTextColor(text_color);

        label_time.setBackgroundColor(secondary_color);
        label_time.setTextColor(text_color);

        date.setTextColor(text_color);
        date_text.setTextColor(text_color);
    }
}
