/*
 * Downloads an application update APK and hands it to the system package installer. doInBackground
 * calls downloadAndInstall, which saves the file as update.apk, converts its file Uri into a
 * FileProvider content Uri and passes that to install. install builds the installer intent and
 * starts it from the stored Activity. Each step logs its own exceptions, so the task always
 * returns "Executed".
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixvorix.stvv.custom.SimpleHttpDownloadStrategy;

import java.io.File;

public class RestDataNewVersionDownloadAsync extends AsyncTask<String, Void, String> {
    private Activity mActivity = null;
    private Context mContext = null;
    private String downloadUrl = null;

    public RestDataNewVersionDownloadAsync(Activity mActivity, Context mContext, String downloadUrl) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            downloadAndInstall(downloadUrl);
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataNewVersionDownloadAsync: "+e.getMessage());
        }

        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    private void downloadAndInstall(String downloadUrl) throws Exception {
        try {
            SimpleHttpDownloadStrategy downloadStrategyHandler = new SimpleHttpDownloadStrategy();
            // A null Uri means the download did not produce a file, and then the installer is not
            // started.
            Uri apkUri = downloadStrategyHandler.downloadFile(mContext, downloadUrl, "GET", "Club-Update", "update.apk");

            if(apkUri!=null){
                // A file Uri may not leave the app: the installer gets the file through the FileProvider.
                apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(apkUri.getPath()));
                install(apkUri);
            }
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataNewVersionDownloadAsync: "+e.getMessage());
        }
    }

    private void install(Uri uri){
        try {
            Intent pushUpdate;
            // From API 14 the dedicated install action is used, with EXTRA_ALLOW_REPLACE so that
            // an already installed copy of the package can be updated; older releases fall back to
            // ACTION_VIEW with the APK MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                pushUpdate = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                pushUpdate.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
            } else {
                pushUpdate = new Intent(Intent.ACTION_VIEW);
            }
            pushUpdate.setDataAndType(uri, "application/vnd.android.package-archive");
            // setFlags replaces all earlier flags, so the read grant has to be added afterwards
            // with addFlags; without it the installer could not open the content Uri.
            pushUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pushUpdate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(pushUpdate);
        } catch(Exception e){
            Log.e("SC_FOR", "RestDataNewVersionDownloadAsync: "+e.getMessage());
        }
    }
}
