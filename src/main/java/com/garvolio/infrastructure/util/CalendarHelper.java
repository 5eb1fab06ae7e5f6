/*
 * Supplies two calendar helpers: a date picker dialog whose resources tolerate mismatched format
 * arguments, and a routine that writes an event plus a reminder into the device calendar provider.
 * The picker wraps the caller's context so that the dialog reads its strings through a patched
 * Resources object. The event routine first finds or creates a calendar. It then needs
 * WRITE_CALENDAR before it inserts the event. The reminder is inserted only after the event insert
 * returns a URI, because the reminder row is keyed by that event's id.
 */
package com.garvolio.infrastructure.util;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.IllegalFormatConversionException;
import java.util.TimeZone;

public final class CalendarHelper {

    public static void showDatePicker(Context context,
                                      CalendarDay selectedDate,
                                      DatePickerDialog.OnDateSetListener listener) {
        // A null date falls back to a freshly constructed CalendarDay, so the dialog always gets a
        // year, month and day.
        if (selectedDate == null) {
            selectedDate = new CalendarDay();
        }
        ContextWrapper wrapper = new ContextWrapper(context) {
            // Built on the first getResources call and reused afterwards, so every string lookup
            // from the dialog goes through the same patched instance.
            private Resources v31XResources;

            @Override
            public final Resources getResources() {
                Resources baseResources = super.getResources();
                if (v31XResources == null) {
                    v31XResources = new Resources(
                            baseResources.getAssets(),
                            baseResources.getDisplayMetrics(),
                            baseResources.getConfiguration()) {
                        @Override
                        public final String getString(int id, Object... formatArgs) throws NotFoundException {
                            String pattern;
                            // When an argument does not fit its conversion, the raw pattern is
                            // rewritten so that conversion becomes %s, then formatted again in the
                            // configuration locale. For example, a pattern containing %d that is
                            // given a String reports conversion 'd', so every %d turns into %s and
                            // the String is inserted as text.
                            try {
                                pattern = super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException ifce) {
                                String pattern2 = super.getString(id);
                                pattern = pattern2.replaceAll("%" + ifce.getConversion(), "%s");
                                pattern = String.format(getConfiguration().locale, pattern, formatArgs);
                            }
                            return pattern;
                        }
                    };
                }
                return v31XResources;
            }
        };
        // A theme id of 0 leaves the theme choice to the dialog's default for the wrapped context.
        new DatePickerDialog(wrapper, 0, listener,
                selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay()).show();
    }

    public static boolean addEventWithReminder(String location, String title,
                                               String description, Long reminder) {
        boolean isCalendarReadSuccess = false;

        final String reminderUri;
        // Picks the provider authority for reminders by API level; the calendar and event URIs
        // below use the newer authority on every level.
        if (Build.VERSION.SDK_INT >= 8) {
            reminderUri = "content://com.android.calendar/reminders";
        } else {
            reminderUri = "content://calendar/reminders";
        }

        String calendarId = null;
        // Calendars are sorted by access level ascending and the last row is taken, so the
        // calendar with the highest access level is used.
        Cursor cursor = AppRuntime.getAppContext().getContentResolver()
                .query(Uri.parse("content://com.android.calendar/calendars"),
                        null, null, null, "calendar_access_level ASC ");
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            calendarId = cursor.getString(cursor.getColumnIndex("_id"));
        } else {
            // With no calendar present, a local one is inserted; the caller_is_syncadapter and
            // account query parameters make the provider accept the insert as coming from a sync
            // adapter for that account.
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues values = new ContentValues();
            values.put("name", "yy");
            values.put("account_name", "calendar.owner@mail.example");
            values.put("account_type", "com.android.exchange");
            values.put("calendar_displayName", "");
            values.put("visible", Integer.valueOf(1));
            values.put("calendar_color", Integer.valueOf(-9206951));
            values.put("calendar_access_level", Integer.valueOf(700));
            values.put("sync_events", Integer.valueOf(1));
            values.put("calendar_timezone", timeZone.getID());
            values.put("ownerAccount", "calendar.owner@mail.example");
            values.put("canOrganizerRespond", Integer.valueOf(0));
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            uri = uri.buildUpon()
                    .appendQueryParameter("caller_is_syncadapter", "true")
                    .appendQueryParameter("account_name", "calendar.owner@mail.example")
                    .appendQueryParameter("account_type", "com.android.exchange")
                    .build();
            AppRuntime.getAppContext().getContentResolver().insert(uri, values);

            // The first cursor is closed before it is replaced. The requery has no sort order and
            // again takes the last row.
            cursor.close();
            cursor = AppRuntime.getAppContext().getContentResolver()
                    .query(Uri.parse("content://com.android.calendar/calendars"),
                            null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                calendarId = cursor.getString(cursor.getColumnIndex("_id"));
            } else {
                // If the inserted calendar still does not show up, a fixed id string is used
                // instead.
                calendarId = "3";
            }
        }
        cursor.close();

        // reminder must not be null, since it is unboxed here. The event starts at the reminder
        // time and ends six hours later, e.g. a 10:00 start gives a 16:00 end.
        long startTime = reminder;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(reminder);
        cal.add(Calendar.HOUR_OF_DAY, 6);
        long endTime = cal.getTimeInMillis();

        ContentValues values = new ContentValues();
        ContentValues reminders = new ContentValues();
        TimeZone timeZone = TimeZone.getDefault();

        values.put("dtstart", Long.valueOf(startTime));
        values.put("dtend", Long.valueOf(endTime));
        values.put("title", title);
        values.put("description", description);
        values.put("calendar_id", calendarId);
        values.put("eventLocation", location);
        values.put("eventTimezone", timeZone.getID());

        // Permission is checked only after the calendar lookup, which may already have inserted a
        // calendar; without WRITE_CALENDAR the method returns false and no event is written.
        boolean permission =
                ActivityCompat.checkSelfPermission(AppRuntime.getAppContext(), "android.permission.WRITE_CALENDAR") == 0;
        if (!permission) {
            return isCalendarReadSuccess;
        }

        Uri uri = AppRuntime.getAppContext().getContentResolver()
                .insert(Uri.parse("content://com.android.calendar/events"), values);
        if (uri == null) {
            return isCalendarReadSuccess;
        }
        // The reminder is tied to the new event through the id in the last path segment of the
        // returned event URI. It fires 120 minutes before the start and uses method 1.
        reminders.put("event_id", uri.getLastPathSegment());
        reminders.put("minutes", Integer.valueOf(120));
        reminders.put("method", Integer.valueOf(1));
        try {
            uri = AppRuntime.getAppContext().getContentResolver()
                    .insert(Uri.parse(reminderUri), reminders);
            // Success means the reminder insert returned a non-blank URI; an exception there is
            // caught and leaves the result false.
            if (uri != null && StringUtils.isNotBlank(uri.toString())) {
                isCalendarReadSuccess = true;
            }
        } catch (Exception e) {
            e.getMessage();
            LogHub.flushTrees();
        }

        return isCalendarReadSuccess;
    }

}
