/*
 * Stores one device user profile in a SQLite table named profile, and creates, migrates, writes
 * and reads that table. The static onCreate and onUpgrade take an open SQLiteDatabase and build or
 * step the schema forward, while the instance methods turn a ProfileBean into ContentValues and
 * back again. No update, delete or select has a WHERE clause, so each acts on every row. Every
 * read uses only the first row, and the single-column updates report success only when exactly one
 * row changed. addProfile, updateProfile and deleteProfile also write the shared static
 * ProfileUtils.customerId. Every method catches its own exceptions, logs them and returns a
 * fallback value instead of throwing.
 */
package com.ixvorix.stvv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.SWUtil;

/**
 * The constants, the DDL and the migration steps are static and need no instance, while the row
 * access methods are instance methods that keep no state of their own. Each of those takes the
 * database as a parameter, so the caller decides which connection and transaction is used.
 */
public class ProfileTable {

    /**
     * These column-name constants are used in three places: the CREATE statement, the
     * ContentValues keys when writing, and the getColumnIndexOrThrow lookups when reading.
     * Renaming one changes the schema, so existing databases then also need a matching onUpgrade
     * step.
     */
    public static final String TABLE_PROFILE = "profile";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_PHONE_FORMATTED = "phone_formatted";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_PHONE_ID = "phone_id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_RADIUS_USERNAME = "radius_username";
    public static final String COLUMN_MAC_ADDRESS = "mac_address";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MNAME = "middle_name";
    public static final String COLUMN_LNAME = "last_name";
    public static final String COLUMN_CONF_CODE = "conf_code";
    public static final String COLUMN_INITIALS = "initials";
    public static final String COLUMN_BIRTHDATE = "birthdate";
    public static final String COLUMN_PHONE_PREFIX = "phone_prefix";
    public static final String COLUMN_ADDRESS_ID = "address_id";
    public static final String COLUMN_LINE1 = "line1";
    public static final String COLUMN_LINE2 = "line2";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ZIP = "zip";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_FIVE_GHZ = "five_ghz";
    public static final String COLUMN_PHONE_NAME = "phone_name";
    public static final String COLUMN_PHONE_OS = "phone_os";
    public static final String COLUMN_PHONE_TYPE = "phone_type";
    public static final String COLUMN_CARRIER = "carrier";
    public static final String COLUMN_STRIPE_ID = "stripe_customer_id";
    public static final String COLUMN_CARD_LAST_FOUR = "card_last_four";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_FB_ID = "fb_id";
    public static final String COLUMN_GP_ID = "gp_id";
    public static final String COLUMN_TW_ID = "tw_id";
    public static final String COLUMN_LI_ID = "li_id";
    public static final String COLUMN_ACTIVATED = "activated";
    public static final String COLUMN_API_LOG = "api_log";
    public static final String COLUMN_CRM_ID = "crm_id";
    public static final String COLUMN_SRO_CRM_ID = "sro_crm_id";
    public static final String COLUMN_CRM_CARD = "crm_card_number";

    /**
     * The table has no primary key and no unique constraint, so nothing in the schema limits it to
     * one row. email and password are NOT NULL, so an insert that supplies null for either fails.
     * Flags are kept as 'Y'/'N' text, and age is the only INTEGER column. id defaults to '0' and
     * gender to an empty string, but those defaults apply only when the column is left out of an
     * insert, not when an explicit null is supplied.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_PROFILE + "("
            + COLUMN_ID + " text not null default '0', "
            + COLUMN_PHONE + " text null, "
            + COLUMN_PHONE_FORMATTED + " text null, "
            + COLUMN_PHONE_NUMBER + " text null, "
            + COLUMN_PHONE_ID + " text null, "
            + COLUMN_EMAIL + " text not null, "
            + COLUMN_PASSWORD + " text not null, "
            + COLUMN_RADIUS_USERNAME + " text null, "
            + COLUMN_MAC_ADDRESS + " text null, "
            + COLUMN_NAME + " text null, "
            + COLUMN_MNAME + " text null, "
            + COLUMN_LNAME + " text null, "
            + COLUMN_INITIALS + " text null, "
            + COLUMN_BIRTHDATE + " text null, "
            + COLUMN_PHONE_PREFIX + " text null, "
            + COLUMN_ADDRESS_ID + " text null, "
            + COLUMN_LINE1 + " text null, "
            + COLUMN_LINE2 + " text null, "
            + COLUMN_CITY + " text null, "
            + COLUMN_ZIP + " text null, "
            + COLUMN_COUNTRY + " text null, "
            + COLUMN_FIVE_GHZ + " text not null default 'N', "
            + COLUMN_PHONE_NAME + " text null, "
            + COLUMN_PHONE_OS + " text null, "
            + COLUMN_PHONE_TYPE + " text null, "
            + COLUMN_CARRIER + " text null, "
            + COLUMN_STRIPE_ID + " text null, "
            + COLUMN_CARD_LAST_FOUR + " text null, "
            + COLUMN_FB_ID + " text null, "
            + COLUMN_GP_ID + " text null, "
            + COLUMN_TW_ID + " text null, "
            + COLUMN_LI_ID + " text null, "
            + COLUMN_GENDER + " text not null default '', "
            + COLUMN_AGE + " INTEGER default 0, "
            + COLUMN_CONF_CODE + " text null, "
            + COLUMN_ACTIVATED + " text not null default 'N', "
            + COLUMN_API_LOG + " text null default 'Y', "
            + COLUMN_CRM_ID + " text null, "
            + COLUMN_SRO_CRM_ID + " text null, "
            + COLUMN_CRM_CARD + " text null"
            + " );";

    /**
     * Builds the table with every current column, so a fresh install needs none of the ALTER steps
     * in onUpgrade.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The cases have no break statements, so an upgrade starting at oldVersion runs that case and
     * then every later case in order. For example, oldVersion 6 adds address_id, then the three
     * phone columns of case 7, then line2 in case 8. newVersion is never read, and an oldVersion
     * outside 1 to 8 changes nothing. Each ALTER has its own try block, so if SQLite rejects it
     * because the column already exists, the error is logged and the remaining steps still run.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // A version 1 table gains api_log, defaulting to 'Y' so that existing rows read as
            // logging enabled, and crm_card_number, before falling through to the case 2 step.
            case 1:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_API_LOG +
                            " text null default 'Y'");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_API_LOG + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_CRM_CARD +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_CRM_CARD + "; column already exists");
                }

            // Adds crm_id, then falls through into the table rebuild of case 3.
            case 2:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_CRM_ID +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_CRM_ID + "; column already exists");
                }
            // Rebuilds the table instead of altering it. The recreated table comes from
            // DATABASE_CREATE and so already has every column that cases 4 to 8 add. When an
            // upgrade passes through here, those later ALTERs each fail as duplicates and are only
            // logged.
            case 3:
                try {
                    // The old table lacks the columns later steps add, so its row is copied as
                    // it is, column by column.
                    ContentValues profile = null;
                    // The cursor's column names are those of the old table, so the ContentValues
                    // filled from it carry only columns that existed before the rebuild. Any
                    // column missing from it takes its DDL default, or NULL, when the row is
                    // inserted again.
                    Cursor old = db.rawQuery("SELECT * FROM " + TABLE_PROFILE, null);
                    // Only the first row survives the rebuild. An empty table leaves profile null,
                    // so nothing is inserted and the new table stays empty.
                    if (old.moveToFirst()) {
                        profile = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(old, profile);
                    }
                    // The cursor is closed before the DROP so that no open read remains on the
                    // table being removed.
                    old.close();
                    // remove and run onCreate
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
                    onCreate(db);
                    //add the profile
                    if (profile != null) {
                        // insert does not throw on a constraint failure; it returns -1. A copied
                        // row whose email or password is null would therefore be dropped here
                        // without reaching the catch block.
                        db.insert(TABLE_PROFILE, null, profile);
                    }
                } catch (Exception e) {
                    Log.e("SC_FOR", "MODIFY COLUMN " + COLUMN_CRM_ID + " failed;");
                    // remove and run onCreate
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
                    onCreate(db);
                }
            // Adds the middle name, initials, birthdate, phone prefix and address columns one by
            // one. After a pass through the case 3 rebuild, each of these ALTERs fails as a
            // duplicate and is logged.
            case 4:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_MNAME +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_MNAME + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_INITIALS +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_INITIALS + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_BIRTHDATE +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_BIRTHDATE + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_PHONE_PREFIX +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_PHONE_PREFIX + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_LINE1 +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_LINE1 + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_CITY +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_CITY + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_ZIP +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_ZIP + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_COUNTRY +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_COUNTRY + "; column already exists");
                }
            // Adds sro_crm_id.
            case 5:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_SRO_CRM_ID +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_SRO_CRM_ID + "; column already exists");
                }
            // Adds address_id, which links the profile to an address identifier separate from the
            // line1, city, zip and country text columns.
            case 6:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_ADDRESS_ID +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_ADDRESS_ID + "; column already exists");
                }
            // Adds the three extra phone columns. Each has its own try block, so a failure on one
            // does not skip the others.
            case 7:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_PHONE_FORMATTED +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_PHONE_FORMATTED + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_PHONE_NUMBER +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_PHONE_NUMBER + "; column already exists");
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_PHONE_ID +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_PHONE_ID + "; column already exists");
                }
            // Adds line2. This is the last step, so a database at version 8 or earlier finishes
            // with the same column set that onCreate builds.
            case 8:
                try {
                    db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_LINE2 +
                            " text null");
                } catch (Exception e1) {
                    Log.e("SC_FOR", "ADD COLUMN " + COLUMN_LINE2 + "; column already exists");
                }
        }
    }

    /**
     * Copies all 40 bean fields into one ContentValues and inserts a new row. It does not check
     * whether a row already exists, so calling it twice leaves two rows, and the readers then see
     * only the first. It returns the new row id, -1 when SQLite rejects the row, or 0 when an
     * exception was thrown before the insert finished.
     */
    public int addProfile(SQLiteDatabase database, ProfileBean profile) {
        int resultId = 0;
        try {
            ContentValues values = new ContentValues();
            // An explicit null id is stored as NULL, not the '0' default, and the NOT NULL
            // constraint on id then makes the insert return -1.
            values.put(ProfileTable.COLUMN_ID, profile.getId());
            values.put(ProfileTable.COLUMN_PHONE, profile.getPhone());
            values.put(ProfileTable.COLUMN_PHONE_FORMATTED, profile.getPhoneFormatted());
            values.put(ProfileTable.COLUMN_PHONE_NUMBER, profile.getPhoneNumber());
            values.put(ProfileTable.COLUMN_PHONE_ID, profile.getPhoneId());
            values.put(ProfileTable.COLUMN_EMAIL, profile.getEmail());
            values.put(ProfileTable.COLUMN_PASSWORD, profile.getPassword());
            values.put(ProfileTable.COLUMN_RADIUS_USERNAME, profile.getRadiusUsername());
            values.put(ProfileTable.COLUMN_MAC_ADDRESS, profile.getMacAddress());
            values.put(ProfileTable.COLUMN_NAME, profile.getName());
            values.put(ProfileTable.COLUMN_MNAME, profile.getMiddleName());
            values.put(ProfileTable.COLUMN_LNAME, profile.getLastName());
            values.put(ProfileTable.COLUMN_INITIALS, profile.getInitials());
            values.put(ProfileTable.COLUMN_BIRTHDATE, profile.getBirthdate());
            values.put(ProfileTable.COLUMN_PHONE_PREFIX, profile.getPhonePrefix());
            values.put(ProfileTable.COLUMN_ADDRESS_ID, profile.getAddressId());
            values.put(ProfileTable.COLUMN_LINE1, profile.getLine1());
            values.put(ProfileTable.COLUMN_LINE2, profile.getLine2());
            values.put(ProfileTable.COLUMN_CITY, profile.getCity());
            values.put(ProfileTable.COLUMN_ZIP, profile.getZip());
            values.put(ProfileTable.COLUMN_COUNTRY, profile.getCountry());
            // Booleans become 'Y' or 'N' so that getProfile can read them back with a
            // case-insensitive match on "Y".
            values.put(ProfileTable.COLUMN_FIVE_GHZ, profile.isFiveGHZ() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_PHONE_NAME, profile.getPhoneName());
            values.put(ProfileTable.COLUMN_PHONE_OS, profile.getPhoneOs());
            values.put(ProfileTable.COLUMN_PHONE_TYPE, profile.getPhoneType());
            values.put(ProfileTable.COLUMN_CARRIER, profile.getCarrier());
            values.put(ProfileTable.COLUMN_STRIPE_ID, profile.getStripeCustomerId());
            values.put(ProfileTable.COLUMN_CARD_LAST_FOUR, profile.getCardLastFour());
            values.put(ProfileTable.COLUMN_FB_ID, profile.getFbId());
            values.put(ProfileTable.COLUMN_GP_ID, profile.getGpId());
            values.put(ProfileTable.COLUMN_TW_ID, profile.getTwId());
            values.put(ProfileTable.COLUMN_LI_ID, profile.getLiId());
            values.put(ProfileTable.COLUMN_GENDER, profile.getGender());
            values.put(ProfileTable.COLUMN_AGE, profile.getAge());
            values.put(ProfileTable.COLUMN_CONF_CODE, profile.getConfCode());
            values.put(ProfileTable.COLUMN_ACTIVATED, profile.isActivated() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_API_LOG, profile.isApiLog() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_CRM_ID, profile.getCrmId());
            values.put(ProfileTable.COLUMN_SRO_CRM_ID, profile.getSroCrmId());
            values.put(ProfileTable.COLUMN_CRM_CARD, profile.getCrmCardNumber());

            // insert returns a long row id; the cast to int keeps the method's int contract, and
            // -1 still arrives as -1.
            resultId = (int) database.insert(TABLE_PROFILE, null, values);

            // The shared customer id is set whenever the bean has an id, even when the insert
            // above returned -1, because insert reports failure by that value and not by throwing.
            if (profile.getId() != null) {
                ProfileUtils.customerId = profile.getId();
            }
        } catch (Exception e) {
            Log.d("SC_FOR", "ProfileTable.addProfile:Error: " + e.getMessage());
        }
        return resultId;
    }

    /**
     * Writes every column of the bean over every row in the table, with no WHERE clause. It
     * returns the number of rows changed, which is 0 when the table is empty, since this method
     * never creates a row. A fallback of 0 also comes back when an exception occurs.
     */
    public int updateProfile(SQLiteDatabase database, ProfileBean profile) {
        int resultId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileTable.COLUMN_ID, profile.getId());
            values.put(ProfileTable.COLUMN_PHONE, profile.getPhone());
            values.put(ProfileTable.COLUMN_PHONE_NUMBER, profile.getPhoneNumber());
            values.put(ProfileTable.COLUMN_PHONE_FORMATTED, profile.getPhoneFormatted());
            values.put(ProfileTable.COLUMN_PHONE_ID, profile.getPhoneId());
            values.put(ProfileTable.COLUMN_EMAIL, profile.getEmail());
            values.put(ProfileTable.COLUMN_PASSWORD, profile.getPassword());
            values.put(ProfileTable.COLUMN_RADIUS_USERNAME, profile.getRadiusUsername());
            values.put(ProfileTable.COLUMN_MAC_ADDRESS, profile.getMacAddress());
            values.put(ProfileTable.COLUMN_NAME, profile.getName());
            values.put(ProfileTable.COLUMN_MNAME, profile.getMiddleName());
            values.put(ProfileTable.COLUMN_LNAME, profile.getLastName());
            values.put(ProfileTable.COLUMN_INITIALS, profile.getInitials());
            values.put(ProfileTable.COLUMN_BIRTHDATE, profile.getBirthdate());
            values.put(ProfileTable.COLUMN_PHONE_PREFIX, profile.getPhonePrefix());
            values.put(ProfileTable.COLUMN_ADDRESS_ID, profile.getAddressId());
            values.put(ProfileTable.COLUMN_LINE1, profile.getLine1());
            values.put(ProfileTable.COLUMN_LINE2, profile.getLine2());
            values.put(ProfileTable.COLUMN_CITY, profile.getCity());
            values.put(ProfileTable.COLUMN_ZIP, profile.getZip());
            values.put(ProfileTable.COLUMN_COUNTRY, profile.getCountry());
            values.put(ProfileTable.COLUMN_FIVE_GHZ, profile.isFiveGHZ() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_PHONE_NAME, profile.getPhoneName());
            values.put(ProfileTable.COLUMN_PHONE_OS, profile.getPhoneOs());
            values.put(ProfileTable.COLUMN_PHONE_TYPE, profile.getPhoneType());
            values.put(ProfileTable.COLUMN_CARRIER, profile.getCarrier());
            values.put(ProfileTable.COLUMN_STRIPE_ID, profile.getStripeCustomerId());
            values.put(ProfileTable.COLUMN_CARD_LAST_FOUR, profile.getCardLastFour());
            values.put(ProfileTable.COLUMN_FB_ID, profile.getFbId());
            values.put(ProfileTable.COLUMN_GP_ID, profile.getGpId());
            values.put(ProfileTable.COLUMN_TW_ID, profile.getTwId());
            values.put(ProfileTable.COLUMN_LI_ID, profile.getLiId());
            values.put(ProfileTable.COLUMN_GENDER, profile.getGender());
            values.put(ProfileTable.COLUMN_AGE, profile.getAge());
            values.put(ProfileTable.COLUMN_CONF_CODE, profile.getConfCode());
            values.put(ProfileTable.COLUMN_ACTIVATED, profile.isActivated() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_API_LOG, profile.isApiLog() ? "Y" : "N");
            values.put(ProfileTable.COLUMN_CRM_ID, profile.getCrmId());
            values.put(ProfileTable.COLUMN_SRO_CRM_ID, profile.getSroCrmId());
            values.put(ProfileTable.COLUMN_CRM_CARD, profile.getCrmCardNumber());

            // With a null whereClause and null whereArgs, update applies to all rows. A null email
            // or password in the bean violates NOT NULL, and update then throws, so the catch
            // returns 0.
            resultId = database.update(TABLE_PROFILE, values, null, null);

            // The shared customer id is refreshed from the bean so that it matches the id just
            // written to the row.
            if (profile.getId() != null) {
                ProfileUtils.customerId = profile.getId();
            }
        } catch (Exception e) {
            Log.d("SC_FOR", "ProfileTable.addProfile:Error: " + e.getMessage());
        }
        return resultId;
    }

    /**
     * Removes every row and sets the shared customer id to "-1". It returns true even when the
     * table was already empty; false means only that delete threw, in which case customerId is
     * left unchanged.
     */
    public boolean deleteProfile(SQLiteDatabase database) {
        boolean deleted = false;
        try {
            database.delete(TABLE_PROFILE, null, null);

            // This runs only after delete returns, so a failed delete leaves the previous customer
            // id in place.
            ProfileUtils.customerId = "-1";

            deleted = true;
        } catch (Exception e) {
            Log.d("SC_FOR", "ProfileTable.deleteProfile:Error: " + e.getMessage());
        }
        return deleted;
    }

    /**
     * Loads the first row into a new ProfileBean, or returns null when the table is empty or any
     * step throws. Every column index is resolved before the cursor moves, so a table missing a
     * column, for example one that was never upgraded, makes getColumnIndexOrThrow throw; the
     * catch then returns null instead of a partly filled bean.
     */
    public ProfileBean getProfile(SQLiteDatabase database) {
        ProfileBean profile = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {

                final int id = cursor.getColumnIndexOrThrow(COLUMN_ID);
                final int phone = cursor.getColumnIndexOrThrow(COLUMN_PHONE);
                final int phoneFormatted = cursor.getColumnIndexOrThrow(COLUMN_PHONE_FORMATTED);
                final int phoneNumber = cursor.getColumnIndexOrThrow(COLUMN_PHONE_NUMBER);
                final int phoneId = cursor.getColumnIndexOrThrow(COLUMN_PHONE_ID);
                final int email = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
                final int password = cursor.getColumnIndexOrThrow(COLUMN_PASSWORD);
                final int radiusUsername = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);
                final int macAddress = cursor.getColumnIndexOrThrow(COLUMN_MAC_ADDRESS);
                final int name = cursor.getColumnIndexOrThrow(COLUMN_NAME);
                final int middleName = cursor.getColumnIndexOrThrow(COLUMN_MNAME);
                final int lastName = cursor.getColumnIndexOrThrow(COLUMN_LNAME);
                final int initials = cursor.getColumnIndexOrThrow(COLUMN_INITIALS);
                final int birthdate = cursor.getColumnIndexOrThrow(COLUMN_BIRTHDATE);
                final int phonePrefix = cursor.getColumnIndexOrThrow(COLUMN_PHONE_PREFIX);
                final int addressId = cursor.getColumnIndexOrThrow(COLUMN_ADDRESS_ID);
                final int line1 = cursor.getColumnIndexOrThrow(COLUMN_LINE1);
                final int line2 = cursor.getColumnIndexOrThrow(COLUMN_LINE2);
                final int city = cursor.getColumnIndexOrThrow(COLUMN_CITY);
                final int zip = cursor.getColumnIndexOrThrow(COLUMN_ZIP);
                final int country = cursor.getColumnIndexOrThrow(COLUMN_COUNTRY);
                final int hasFiveGhz = cursor.getColumnIndexOrThrow(COLUMN_FIVE_GHZ);
                final int phoneName = cursor.getColumnIndexOrThrow(COLUMN_PHONE_NAME);
                final int phoneOs = cursor.getColumnIndexOrThrow(COLUMN_PHONE_OS);
                final int phoneType = cursor.getColumnIndexOrThrow(COLUMN_PHONE_TYPE);
                final int carrier = cursor.getColumnIndexOrThrow(COLUMN_CARRIER);
                final int stripeCustomerId = cursor.getColumnIndexOrThrow(COLUMN_STRIPE_ID);
                final int cardLastFour = cursor.getColumnIndexOrThrow(COLUMN_CARD_LAST_FOUR);
                final int fbId = cursor.getColumnIndexOrThrow(COLUMN_FB_ID);
                final int gpId = cursor.getColumnIndexOrThrow(COLUMN_GP_ID);
                final int twId = cursor.getColumnIndexOrThrow(COLUMN_TW_ID);
                final int liId = cursor.getColumnIndexOrThrow(COLUMN_LI_ID);
                final int gender = cursor.getColumnIndexOrThrow(COLUMN_GENDER);
                final int age = cursor.getColumnIndexOrThrow(COLUMN_AGE);
                final int confCode = cursor.getColumnIndexOrThrow(COLUMN_CONF_CODE);
                final int active = cursor.getColumnIndexOrThrow(COLUMN_ACTIVATED);
                final int apiLog = cursor.getColumnIndexOrThrow(COLUMN_API_LOG);
                final int crmId = cursor.getColumnIndexOrThrow(COLUMN_CRM_ID);
                final int sroCrmId = cursor.getColumnIndexOrThrow(COLUMN_SRO_CRM_ID);
                final int crmCardNumber = cursor.getColumnIndexOrThrow(COLUMN_CRM_CARD);

                // A fresh cursor sits before the first row, so one moveToNext lands on row 0, and
                // any further rows are ignored.
                if (cursor.moveToNext()) {
                    profile = new ProfileBean();
                    profile.setId(cursor.getString(id));
                    profile.setPhone(cursor.getString(phone));
                    profile.setPhoneFormatted(cursor.getString(phoneFormatted));
                    profile.setPhoneNumber(cursor.getString(phoneNumber));
                    profile.setPhoneId(cursor.getString(phoneId));
                    profile.setEmail(cursor.getString(email));
                    profile.setPassword(cursor.getString(password));
                    profile.setRadiusUsername(cursor.getString(radiusUsername));
                    profile.setMacAddress(cursor.getString(macAddress));
                    profile.setName(cursor.getString(name));
                    profile.setMiddleName(cursor.getString(middleName));
                    profile.setLastName(cursor.getString(lastName));
                    profile.setInitials(cursor.getString(initials));
                    profile.setBirthdate(cursor.getString(birthdate));
                    profile.setPhonePrefix(cursor.getString(phonePrefix));
                    profile.setAddressId(cursor.getString(addressId));
                    profile.setLine1(cursor.getString(line1));
                    profile.setLine2(cursor.getString(line2));
                    profile.setCity(cursor.getString(city));
                    profile.setZip(cursor.getString(zip));
                    profile.setCountry(cursor.getString(country));
                    // Only "Y" or "y" yields true; "N", any other text or NULL yields false,
                    // because equalsIgnoreCase returns false for a null argument.
                    profile.setFiveGHZ("Y".equalsIgnoreCase(cursor.getString(hasFiveGhz)));
                    profile.setPhoneName(cursor.getString(phoneName));
                    profile.setPhoneOs(cursor.getString(phoneOs));
                    profile.setPhoneType(cursor.getString(phoneType));
                    profile.setCarrier(cursor.getString(carrier));
                    profile.setStripeCustomerId(cursor.getString(stripeCustomerId));
                    profile.setCardLastFour(cursor.getString(cardLastFour));
                    profile.setFbId(cursor.getString(fbId));
                    profile.setGpId(cursor.getString(gpId));
                    profile.setTwId(cursor.getString(twId));
                    profile.setLiId(cursor.getString(liId));
                    profile.setGender(cursor.getString(gender));
                    // age is the only column read with getInt, matching its INTEGER type in the
                    // DDL.
                    profile.setAge(cursor.getInt(age));
                    profile.setConfCode(cursor.getString(confCode));
                    profile.setActivated("Y".equalsIgnoreCase(cursor.getString(active)));
                    profile.setApiLog("Y".equalsIgnoreCase(cursor.getString(apiLog)));
                    profile.setCrmId(cursor.getString(crmId));
                    profile.setSroCrmId(cursor.getString(sroCrmId));
                    profile.setCrmCardNumber(cursor.getString(crmCardNumber));
                }
            }

            // The close sits inside the try, after the reads, so it runs only on the normal path.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
        }
        return profile;
    }

    /**
     * Reads just radius_username and password into a new bean and leaves every other field at its
     * ProfileBean default. It returns null when there is no row or on error, and the error is
     * logged only when SWUtil.logSW is set.
     */
    public ProfileBean getProfileLoginData(SQLiteDatabase database) {
        ProfileBean profile = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_RADIUS_USERNAME + ", " + COLUMN_PASSWORD +
                    " FROM " + TABLE_PROFILE ;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                // Indices are looked up by name, so the order of columns in the SELECT does not
                // matter.
                final int password = cursor.getColumnIndexOrThrow(COLUMN_PASSWORD);
                final int radiusUsername = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);

                if (cursor.moveToNext()) {
                    profile = new ProfileBean();
                    profile.setPassword(cursor.getString(password));
                    profile.setRadiusUsername(cursor.getString(radiusUsername));
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
            }
        }
        return profile;
    }

    /**
     * Sets five_ghz to 'Y' or 'N' on every row. It returns true only when exactly one row changed:
     * with an empty table the result is 0 and false, and with two rows both change but false is
     * still returned.
     */
    public boolean updateProfileWiFiType(SQLiteDatabase database, boolean hasFiveGHz) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_FIVE_GHZ, hasFiveGHz ? "Y" : "N");

            int result = database.update(TABLE_PROFILE, values, null, null);
            if (result == 1) {
                updated = true;
            }

        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.updateProfileWiFiType: " + e.getMessage());
            }
        }
        return updated;
    }

    /**
     * Sets the activated flag the same way, with the same exactly-one-row rule for the return
     * value.
     */
    public boolean updateProfileActivated(SQLiteDatabase database, boolean activated) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ACTIVATED, activated ? "Y" : "N");

            int result = database.update(TABLE_PROFILE, values, null, null);
            if (result == 1) {
                updated = true;
            }

        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.updateProfileActivated: " + e.getMessage());
            }
        }
        return updated;
    }

    /**
     * Writes both card fields in a single update, so either both change or neither does. A null
     * argument stores NULL in that column, since both columns allow null.
     */
    public boolean updateStripeId(SQLiteDatabase database, String stripeId, String lastFour) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STRIPE_ID, stripeId);
            values.put(COLUMN_CARD_LAST_FOUR, lastFour);

            int result = database.update(TABLE_PROFILE, values, null, null);
            if (result == 1) {
                updated = true;
            }

        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.updateProfileWiFiType: " + e.getMessage());
            }
        }
        return updated;
    }

    /**
     * Replaces the radius_username column. It returns true only when exactly one row changed.
     */
    public boolean updateRadiusUsername(SQLiteDatabase database, String username) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_RADIUS_USERNAME, username);

            int result = database.update(TABLE_PROFILE, values, null, null);
            if (result == 1) {
                updated = true;
            }

        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.updateRadiusUsername: " + e.getMessage());
            }
        }
        return updated;
    }

    /**
     * Reports whether the table has at least one row. email is selected only because it is NOT
     * NULL and always present; its value is never read.
     */
    public boolean hasProfile(SQLiteDatabase database) {
        boolean profile = false;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + ProfileTable.COLUMN_EMAIL + " FROM " + ProfileTable
                    .TABLE_PROFILE;
            cursor = database.rawQuery(selectQuery, null);

            // cursor != null is tested first, so moveToNext is never called on a null cursor.
            if (cursor != null && cursor.moveToNext()) {
                profile = true;
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
        }
        return profile;
    }

    /**
     * Returns the first row's stripe_customer_id. An empty string means there was no row or the
     * query failed; otherwise the stored value comes back unchanged.
     */
    public String getStripeCustomerId(SQLiteDatabase database) {
        String stripeCustomerId = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_STRIPE_ID +
                    " FROM " + TABLE_PROFILE ;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int stripeId = cursor.getColumnIndexOrThrow(COLUMN_STRIPE_ID);

                if (cursor.moveToNext()) {
                    stripeCustomerId = cursor.getString(stripeId);
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
            }
        }
        return stripeCustomerId;
    }

    /**
     * Same pattern for card_last_four: the empty string is the fallback when there is no row or on
     * error.
     */
    public String getCardLastFour(SQLiteDatabase database) {
        String cardLastFour = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_CARD_LAST_FOUR +
                    " FROM " + TABLE_PROFILE ;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int cardLastFourIndex = cursor.getColumnIndexOrThrow(COLUMN_CARD_LAST_FOUR);

                if (cursor.moveToNext()) {
                    cardLastFour = cursor.getString(cardLastFourIndex);
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getCardLastFour:Error: " + e.getMessage());
            }
        }
        return cardLastFour;
    }

    /**
     * Unlike the other string getters, the fallback here is null, not "", so callers must
     * null-check the result before using it.
     */
    public String getCustomerId(SQLiteDatabase database) {
        String customerId = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_ID +
                    " FROM " + TABLE_PROFILE ;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int id = cursor.getColumnIndexOrThrow(COLUMN_ID);

                if (cursor.moveToNext()) {
                    customerId = cursor.getString(id);
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
            }
        }
        return customerId;
    }

    /**
     * Returns radius_username from the first row, or "" when there is no row or on error.
     */
    public String getRadiusUsername(SQLiteDatabase database) {
        String radiusUsername = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_RADIUS_USERNAME +
                    " FROM " + TABLE_PROFILE ;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int radiusUsernameIndex = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);

                if (cursor.moveToNext()) {
                    radiusUsername = cursor.getString(radiusUsernameIndex);
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getRadiusUsername:Error: " + e.getMessage());
            }
        }
        return radiusUsername;
    }

    /**
     * Fills only email, name and last_name in a new bean and leaves all other fields at their
     * defaults. It returns null when the table is empty or on error.
     */
    public ProfileBean getCustomerEmailAndName(SQLiteDatabase database) {
        ProfileBean profile = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_EMAIL + ", " + COLUMN_NAME + ", " +
                    COLUMN_LNAME +
                    " FROM " + TABLE_PROFILE;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int email = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
                final int name = cursor.getColumnIndexOrThrow(COLUMN_NAME);
                final int lastName = cursor.getColumnIndexOrThrow(COLUMN_LNAME);

                if (cursor.moveToNext()) {
                    profile = new ProfileBean();
                    profile.setEmail(cursor.getString(email));
                    profile.setName(cursor.getString(name));
                    profile.setLastName(cursor.getString(lastName));
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getProfile:Error: " + e.getMessage());
            }
        }
        return profile;
    }

    /**
     * Sets api_log to 'Y' or 'N' on every row. It returns true only when exactly one row changed.
     */
    public boolean updateProfileApiLog(SQLiteDatabase database, boolean apiLog) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_API_LOG, apiLog ? "Y" : "N");

            int result = database.update(TABLE_PROFILE, values, null, null);
            if (result == 1) {
                updated = true;
            }

        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.updateProfileApiLog: " + e.getMessage());
            }
        }
        return updated;
    }

    /**
     * Defaults to true when there is no row or on error, which matches the 'Y' default of api_log
     * in the DDL. A stored value other than Y or y, including NULL, reads as false.
     */
    public boolean getCustomerApiLog(SQLiteDatabase database) {
        boolean apiLog = true;
        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT " + COLUMN_API_LOG + " FROM " + TABLE_PROFILE;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int apiLogIndex = cursor.getColumnIndexOrThrow(COLUMN_API_LOG);

                if (cursor.moveToNext()) {
                    apiLog = "Y".equalsIgnoreCase(cursor.getString(apiLogIndex));
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getCustomerApiLog:Error: " + e.getMessage());
            }
        }
        return apiLog;
    }

    /**
     * Returns crm_card_number from the first row. The fallback is "" when there is no row or the
     * query throws.
     */
    public String getCRMCardNumber(SQLiteDatabase database) {
        String crmCardNumber = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + COLUMN_CRM_CARD +
                    " FROM " + TABLE_PROFILE;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                final int crmCardIndex = cursor.getColumnIndexOrThrow(COLUMN_CRM_CARD);

                if (cursor.moveToNext()) {
                    crmCardNumber = cursor.getString(crmCardIndex);
                }
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (SWUtil.logSW) {
                Log.d("SC_FOR", "ProfileTable.getCRMCardNumber:Error: " + e.getMessage());
            }
        }
        return crmCardNumber;
    }

}
