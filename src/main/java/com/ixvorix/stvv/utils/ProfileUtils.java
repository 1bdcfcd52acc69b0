/*
 * Reads the signed-in customer's identity from the local database and keeps it cached, and adjusts
 * two related stored settings. getCustomerId and getCustomerType each open an
 * IxvoRixDatabaseHelper, query through a readable database and close the helper. Every method here
 * catches its exceptions and at most logs them, so callers always get a value back. The customer
 * id is cached in a static field that all callers in the process share.
 */
package com.ixvorix.stvv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;

public class ProfileUtils {
    /**
     * The sentinel "-2" means the id has not been loaded yet, and "-1" means the database held no
     * id. Because the field is public and static, setting it back to "-2" forces a reload.
     */
    public static String customerId = "-2";

    /**
     * Every run that succeeds leaves the 5 GHz preference true, because true is written only when
     * the stored value is false or absent.
     */
    public static void updateProfileWiFiType(Context ctx) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            boolean isFiveGhzEnabled = prefs.getBoolean(ctx.getText(R.string.pref_fiveGhz).toString(), false);

            if(!isFiveGhzEnabled) {
                SharedPreferences.Editor prefsEditor = prefs.edit();

                prefsEditor.putBoolean(ctx.getString(R.string.pref_fiveGhz), true);
                prefsEditor.apply();
            }
        } catch (Exception ex) {
            if (SWUtil.logSW) Log.e(StadiaSettings.TAG, "ProfileUtils.updateProfileWiFiType: Error:" + ex.getMessage());
        }
    }

    public static String getCustomerId(Context ctx) {

        // The database is queried only while the sentinel is still set, so after one successful
        // read later calls return the cached value. If the query throws, the sentinel stays and
        // the next call tries again.
        if("-2".equalsIgnoreCase(customerId)) {
            try {
                IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(ctx);

                customerId = db.getCustomerId(db.getReadableDatabase());
                db.close();
                // A null result is cached as "-1", so a missing id is not looked up a second time.
                if(customerId == null) customerId = "-1";
            } catch (Exception ex) {
                if(SWUtil.logSW) Log.e(StadiaSettings.TAG, "ProfileUtils.updateProfileWiFiType: Error:" + ex.getMessage());
            }
        }
        return customerId;
    }

    public static int getCustomerType(Context ctx) {

        ProfileBean profile = null;

        int type = -1; // not logged in

        try {
            IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(ctx);

            profile = db.getProfile(db.getReadableDatabase());
            db.close();
            // Later checks overwrite earlier ones, so the last non-empty id decides. A profile
            // with a non-empty FbId and a non-empty TwId gives 3, and any non-empty CrmId gives 5.
            if(profile != null) {
                if(profile.getFbId() != null && !"".equals(profile.getFbId())) type = 1;
                if(profile.getGpId() != null && !"".equals(profile.getGpId())) type = 2;
                if(profile.getTwId() != null && !"".equals(profile.getTwId())) type = 3;
                if(profile.getLiId() != null && !"".equals(profile.getLiId())) type = 4;
                if(profile.getCrmId() != null && !"".equals(profile.getCrmId())) type = 5;
            }
        } catch (Exception ex) {
            if(SWUtil.logSW) Log.e(StadiaSettings.TAG, "ProfileUtils.updateProfileWiFiType: Error:" + ex.getMessage());
        }
        return type;
    }

    public static void resetGCMId(Context ctx) {
        try {
            // Clears the stored token by saving an empty string through StadiaCacheMain.
            StadiaCacheMain.addTokenToPrefences("", ctx);
        } catch (Exception ex) {
            Log.e(StadiaSettings.TAG, "ProfileUtils.resetGCMId: Error:" + ex.getMessage());
        }
    }
}
