/*
 * Wraps SQLiteOpenHelper: Android calls onCreate on a new database and onUpgrade when the stored
 * version is below DATABASE_VERSION. The other methods pass a caller-supplied SQLiteDatabase on to
 * one of the two table objects. These methods open no database themselves, so a caller gets one,
 * for example from getWritableDatabase, and passes it in.
 */
package com.ixvorix.stvv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import com.ixvorix.stvv.db.bean.NotificationBean;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.StadiaSettings;

/**
 * The app's SQLite database. Version 9 follows the last step ProfileTable.onUpgrade knows.
 */
public class IxvoRixDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes Android call onUpgrade on existing installs with the old and new
     * numbers, for example 8 and 9.
     */
    private static final int DATABASE_VERSION = 9;
    private final ProfileTable profileTable = new ProfileTable();
    private final NotificationTable notificationTable = new NotificationTable();

    public IxvoRixDatabaseHelper(Context context) {
        super(context, StadiaSettings.DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install builds both tables here, and onUpgrade is not called for it.
        ProfileTable.onCreate(db);
        NotificationTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the profile table gets upgrade steps here; the notification table is not touched on
        // upgrade.
        ProfileTable.onUpgrade(db, oldVersion, newVersion);
    }

    public ProfileBean getProfile(SQLiteDatabase db) {
        return profileTable.getProfile(db);
    }

    /**
     * The profile table holds one row, so a new profile replaces the stored one.
     */
    public int addProfile(SQLiteDatabase db, ProfileBean profile) {
        // The delete runs before the insert, and the value addProfile gives is returned unchanged
        // to the caller.
        profileTable.deleteProfile(db);
        return profileTable.addProfile(db, profile);
    }

    public int updateProfile(SQLiteDatabase db, ProfileBean profile) {
        return profileTable.updateProfile(db, profile);
    }

    public String getCustomerId(SQLiteDatabase db) {
        return profileTable.getCustomerId(db);
    }

    public boolean updateRadiusUsername(SQLiteDatabase db, String username) {
        return profileTable.updateRadiusUsername(db, username);
    }

    public boolean hasProfile(SQLiteDatabase db) {
        return profileTable.hasProfile(db);
    }

    public ProfileBean getProfileLoginData(SQLiteDatabase db) {
        return profileTable.getProfileLoginData(db);
    }

    public boolean updateProfileWiFiType(SQLiteDatabase db, boolean hasFiveGHz) {
        return profileTable.updateProfileWiFiType(db, hasFiveGHz);
    }

    public boolean updateStripeId(SQLiteDatabase db, String stripeId, String lastFour) {
        return profileTable.updateStripeId(db, stripeId, lastFour);
    }

    public boolean getCustomerApiLog(SQLiteDatabase db) {
        return profileTable.getCustomerApiLog(db);
    }

    public ArrayList<NotificationBean> getAllNotification(SQLiteDatabase db) {
        return notificationTable.getAllNotification(db);
    }
}
