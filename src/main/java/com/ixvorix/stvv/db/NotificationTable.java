/*
 * Creates and reads the notification table. onCreate is static and runs when the database is first
 * made; it builds the table and seeds three types. getAllNotification reads every row back as
 * beans, ordered by type.
 */
package com.ixvorix.stvv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvorix.stvv.db.bean.NotificationBean;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.util.ArrayList;

/**
 * The notification switches, one row a type ("Y" or "N"); every type starts on.
 */
public class NotificationTable {
    public static final String TABLE_NOTIFICATION = "notification";
    public static final String COLUMN_TYPE = "notif_type";
    public static final String COLUMN_STATUS = "status";

    public static void onCreate(SQLiteDatabase db) {
        // With notif_type as the primary key, each type can appear only once. The 'Y' default is
        // the value the seed rows get, since only the type is inserted.
        db.execSQL("create table " + TABLE_NOTIFICATION + "(" + COLUMN_TYPE + " TEXT PRIMARY KEY, "
                + COLUMN_STATUS + " TEXT NOT NULL DEFAULT 'Y');");
        for (String type : new String[]{StadiaSettings.NOTIF_MATCH_DATA, StadiaSettings.NOTIF_GOALS,
                StadiaSettings.NOTIF_PROMOTIONS}) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, type);
            db.insert(TABLE_NOTIFICATION, null, values);
        }
    }

    public ArrayList<NotificationBean> getAllNotification(SQLiteDatabase db) {
        ArrayList<NotificationBean> list = new ArrayList<NotificationBean>();
        try (Cursor cursor = db.query(TABLE_NOTIFICATION, new String[]{COLUMN_TYPE, COLUMN_STATUS},
                null, null, null, null, COLUMN_TYPE)) {
            while (cursor.moveToNext()) {
                // Only the exact text Y counts as on; N, any other text, or null gives false.
                list.add(new NotificationBean(cursor.getString(0), "Y".equals(cursor.getString(1))));
            }
        }
        return list;
    }
}
