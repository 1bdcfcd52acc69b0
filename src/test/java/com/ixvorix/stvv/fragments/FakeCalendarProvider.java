/*
 * Keeps calendars and events in two static lists that the provider instance and the tests share. A
 * test can seed calendars before the code under test reads them, then inspect what that code
 * wrote. Registering the provider runs onCreate, which empties both lists, so seeding has to come
 * after registration.
 */
package com.ixvorix.stvv.fragments;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/** The device's calendar store, in memory: calendars and their events. */
public class FakeCalendarProvider extends ContentProvider {
    public static final List<ContentValues> calendars = new ArrayList<>();
    public static final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        calendars.clear();
        events.clear();
        return true;
    }

    /**
     * Ignores the URI, selection and sort order and returns every stored calendar as a row; any
     * projection column a calendar lacks comes back as null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues calendar : calendars) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = calendar.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Picks the list by whether the path mentions calendars and numbers the new row one past the
     * list size. For example, if one delete leaves a single calendar, the next insert gets _id 2,
     * and 2 is also the id appended to the returned URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean calendar = uri.getPath().contains("calendars");
        List<ContentValues> table = calendar ? calendars : events;
        values.put(CalendarContract.Calendars._ID, (long) table.size() + 1);
        table.add(values);
        return ContentUris.withAppendedId(uri, table.size());
    }

    /**
     * Removes only calendars, and only those whose selection reads exactly "_id=" followed by the
     * id, such as "_id=1"; events are never deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = calendars.size();
        calendars.removeIf(c -> selection.equals("_id=" + c.getAsLong(CalendarContract.Calendars._ID)));
        return before - calendars.size();
    }

    /**
     * Accepts updates but changes nothing.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
