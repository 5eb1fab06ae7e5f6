package com.garvolio.oops.postandnews;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's calendar provider (content://com.android.calendar): rows kept per table (calendars, events, reminders). */
public class CalendarStandIn extends ContentProvider {
    /**
     * Static so that tests can read what the app wrote, as in TABLES.get("events"); LinkedHashMap
     * keeps the tables in the order they were first touched.
     */
    public static final Map<String, List<ContentValues>> TABLES = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<ContentValues> table(Uri uri) {
        return TABLES.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> rows = table(uri);
        List<String> columns = new ArrayList<>();
        columns.add("_id");
        for (ContentValues row : rows) {
            for (String k : row.keySet()) {
                if (!columns.contains(k)) {
                    columns.add(k);
                }
            }
        }
        MatrixCursor c = new MatrixCursor(columns.toArray(new String[0]));
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = new Object[columns.size()];
            // _id is the row's 1-based position, the same number insert appended to its returned
            // URI.
            values[0] = i + 1;
            for (int j = 1; j < columns.size(); j++) {
                values[j] = rows.get(i).get(columns.get(j));
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        rows.add(new ContentValues(values));
        // The query part is stripped and the new list size is appended, so the third insert into
        // events returns .../events/3.
        return Uri.withAppendedPath(uri.buildUpon().clearQuery().build(), String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Removes nothing and reports zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
