package device;

import android.net.Uri;

/**
 * The phone's calendar (authority com.android.calendar, as CalendarContract names it): one calendar
 * of the phone's owner, the events apps write into it, and their reminders; deleting an event
 * deletes its reminders.
 */
public class PhoneCalendar extends PhoneTables {
    @Override
    protected String[] tables() {
        return new String[] {
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, ownerAccount TEXT, calendar_displayName TEXT)",
                "INSERT INTO calendars VALUES (1, 'owner@phone', 'owner@phone', 'Calendar')",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)"};
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = super.delete(uri, selection, args);
        db.execSQL("DELETE FROM reminders WHERE event_id NOT IN (SELECT _id FROM events)");
        return n;
    }
}
