package com.ixvorix.stvv.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.bean.FanExperianceTab;
import com.ixvorix.stvv.bean.MatchCenterTab;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.DrawSponsorImgData;
import com.ixvorix.stvv.custom.HomescreenAdBean;
import com.ixvorix.stvv.custom.SimpleHttpDownloadStrategy;
import com.ixvorix.stvv.custom.SpecialAdBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCache;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AsyncTask, each instance can be executed only once, and the String parameters given to
 * execute are not read by the work below.
 */
public class RestDataSourcesDownloadAsync extends AsyncTask<String, Void, String> {

    /**
     * Context used to read the customer id, resolve preference key strings, open the default
     * SharedPreferences and pass to the file downloader.
     */
    private final Context mContext;
    /**
     * Allowed fan-experience tab ids. A tab from the server whose id is not in this list,
     * including one with a null id, is dropped before the list is cached. Arrays.asList gives a
     * fixed-size list, which is enough here because it is only queried with contains.
     */
    private final List<String> fragmentIds = Arrays.asList("motm", "gts", "gta", "poll", "leaderboard", "fanaction");

    /**
     * Only stores the context; no request or cache change happens until execute runs
     * doInBackground on a worker thread.
     */
    public RestDataSourcesDownloadAsync(Context context)
    {
        mContext = context;
    }

    /**
     * doInBackground(Params... params)
     *      Override this method to perform a computation on a background thread.
     */
    @Override
    protected String doInBackground(String... urls) {

        // The endpoint comes only from HttpUtilsLinks.GENERAL_URL. When it is null, no request is
        // made, no cache field changes and the task returns "Invalid Url".
        if (HttpUtilsLinks.GENERAL_URL != null) {
            try {
                // Form fields of the POST body: the action name, the app id and the customer id,
                // which String.valueOf turns into text.
                HashMap<String, String> data = new HashMap<>();
                data.put("a", "sources");
                data.put("app_id", "YOUR_APP_ID");
                data.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

                // A blocking network call, which is allowed because doInBackground runs off the UI
                // thread. The third argument is passed through unchanged to HttpUtils.
                final String result = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.GENERAL_URL, data, 1);

                // A null reply or one of only whitespace, such as "   ", which trims to length 0,
                // is treated as no data; the method then skips all sections and still returns
                // "Executed".
                if (result != null && result.trim().length() > 0) {

                    // Malformed text makes this throw JSONException, which jumps to the catch
                    // below, so no section is applied.
                    final JSONObject root = new JSONObject(result);
                    // Only a success value whose text is "true" in any letter case opens the
                    // sections. getString also turns a JSON boolean true into "true", so both
                    // forms pass. A missing key or any other value leaves every cached field as it
                    // was.
                    if (root.has("success")) {
                        if ("true".equalsIgnoreCase(root.getString("success"))) {

                            // Sections are applied one after another in this fixed order. An
                            // exception in one section, for example a value that is not an object,
                            // aborts all later sections, while the assignments already made stay
                            // in place.
                            if (root.has("background")) {

                                // getString returns the section's JSON text whether the server
                                // sends a nested object or an object encoded as a string, so
                                // parsing it again handles both shapes.
                                final String sectionRoot = root.getString("background");

                                final JSONObject section = new JSONObject(sectionRoot);

                                // A missing or empty image_url keeps the previously cached path
                                // instead of clearing it.
                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.homeBgFilepath = section.getString("image_url").replace("http://", "https://");
                                    } else {
                                        StadiaCacheMain.homeBgFilepath = section.getString("image_url");
                                    }
                                }
                            }

                            // Same rules as the background section, stored in the header field.
                            if (root.has("header")) {

                                final String sectionRoot = root.getString("header");

                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.headerBgFilepath = section.getString("image_url").replace("http://", "https://");
                                    } else {
                                        StadiaCacheMain.headerBgFilepath = section.getString("image_url");
                                    }
                                }
                            }

                            // This sponsor section carries only an image here, with no link,
                            // unlike the sponsor sections that follow.
                            if (root.has("sponsor")) {

                                final String sectionRoot = root.getString("sponsor");

                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.sponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    } else {
                                        StadiaCacheMain.sponsorImgFilepath = section.getString("image_url");
                                    }
                                }
                            }

                            // From here on, the image and the link of a sponsor are checked
                            // separately. A reply can therefore update the link while keeping the
                            // old image path, or the reverse.
                            if (root.has("homescreen_sponsor")) {

                                final String sectionRoot = root.getString("homescreen_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.homescreenSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    } else {
                                        StadiaCacheMain.homescreenSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                // link_url is stored exactly as sent, without the http-to-https
                                // rewrite that the image URLs get.
                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.homescreenSponsorImgLink = section.getString("link_url");
                                }
                            }

                            // Handled like homescreen_sponsor, with the values written to the
                            // special sponsor fields.
                            if (root.has("special_sponsor")) {

                                final String sectionRoot = root.getString("special_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.specialSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    }else{
                                        StadiaCacheMain.specialSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.specialSponsorImgLink = section.getString("link_url");
                                }
                            }

                            // Besides an image and a link, this section can hold a background
                            // image URL, which goes to a separate motm background field.
                            if (root.has("motm_sponsor")) {

                                final String sectionRoot = root.getString("motm_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.motmSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    }else{
                                        StadiaCacheMain.motmSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.motmSponsorImgLink = section.getString("link_url");
                                }

                                // background is a plain URL string inside the section, not a
                                // nested object. It is read with getString and gets the same https
                                // rewrite and empty-value check as the image.
                                if (section.has("background") && !"".equals(section.getString("background"))) {

                                    /*---motm background ---*/

                                    if (section.getString("background").contains("http://")) {
                                        StadiaCacheMain.motmBackgroundImgFilepath = section.getString("background").replace("http://", "https://");
                                    }else {
                                        StadiaCacheMain.motmBackgroundImgFilepath = section.getString("background");
                                    }
                                }
                            }

                            // Same three fields as motm_sponsor (image, link and background),
                            // written to the gts fields.
                            if (root.has("gts_sponsor")) {

                                final String sectionRoot = root.getString("gts_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.gtsSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    }else{
                                        StadiaCacheMain.gtsSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.gtsSponsorImgLink = section.getString("link_url");
                                }

                                /*---gts background ---*/

                                if (section.has("background") && !"".equals(section.getString("background"))) {

                                    if (section.getString("background").contains("http://")) {
                                        StadiaCacheMain.gtsBackgroundImgFilepath = section.getString("background").replace("http://", "https://");
                                    }else {
                                        StadiaCacheMain.gtsBackgroundImgFilepath = section.getString("background");
                                    }
                                }
                            }

                            // Same three fields as motm_sponsor, written to the gta fields.
                            if (root.has("gta_sponsor")) {

                                final String sectionRoot = root.getString("gta_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.gtaSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    }else{
                                        StadiaCacheMain.gtaSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.gtaSponsorImgLink = section.getString("link_url");
                                }

                                /*---gta background ---*/

                                if (section.has("background") && !"".equals(section.getString("background"))) {

                                    if (section.getString("background").contains("http://")) {
                                        StadiaCacheMain.gtaBackgroundImgFilepath = section.getString("background").replace("http://", "https://");
                                    }else {
                                        StadiaCacheMain.gtaBackgroundImgFilepath = section.getString("background");
                                    }
                                }
                            }

                            // Image and link only; this section has no background field.
                            if (root.has("poll_sponsor")) {

                                final String sectionRoot = root.getString("poll_sponsor");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("image_url") && !"".equals(section.getString("image_url"))) {

                                    if (section.getString("image_url").contains("http://")) {
                                        StadiaCacheMain.pollSponsorImgFilepath = section.getString("image_url").replace("http://", "https://");
                                    }else{
                                        StadiaCacheMain.pollSponsorImgFilepath = section.getString("image_url");
                                    }
                                }

                                if (section.has("link_url") && !"".equals(section.getString("link_url"))) {
                                    StadiaCacheMain.pollSponsorImgLink = section.getString("link_url");
                                }
                            }

                            // Stored in StadiaCache rather than StadiaCacheMain, read from a key
                            // named url instead of image_url, and kept without any https rewrite.
                            if (root.has("privacy")) {

                               final String sectionRoot = root.getString("privacy");
                               final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("url") && !"".equals(section.getString("url"))) {

                                    StadiaCache.privacyUrl = section.getString("url");

                               }
                            }

                            if (root.has("fan_experience_tabs")){

                                // Gson builds the tab list from the section's JSON array text and
                                // replaces the cached list outright, so tabs from an earlier run
                                // do not survive. A Gson parse error is a runtime exception,
                                // caught by the last catch below, and ends processing of the later
                                // sections.
                                StadiaCacheMain.fanExperianceTabs = new Gson().fromJson(root.getString("fan_experience_tabs"), new TypeToken<List<FanExperianceTab>>(){}.getType());
                                // keep only the tabs with a known fragment
                                for (Iterator<FanExperianceTab> iterator = StadiaCacheMain.fanExperianceTabs.listIterator(); iterator.hasNext(); ){
                                    // Removal goes through the iterator. Calling remove on the
                                    // list inside the loop would raise
                                    // ConcurrentModificationException.
                                    FanExperianceTab tab = iterator.next();
                                    final String id = tab.getId();
                                    // contains compares with equals, so ids must match exactly,
                                    // letter case included. A tab with id "MOTM" or with a null id
                                    // is removed.
                                    if (!fragmentIds.contains(id))
                                        iterator.remove();
                                }
                                // Sorted ascending by order only after filtering. List.sort is
                                // stable, so tabs with equal order keep the server's sequence. For
                                // example, kept tabs with orders 3, 1 and 2 end up as 1, 2, 3.
                                StadiaCacheMain.fanExperianceTabs.sort(Comparator.comparingInt(FanExperianceTab::getOrder));
                            }

                            if (root.has("match_center_tabs")){

                                // Match-center tabs are cached as parsed, with no filtering or
                                // sorting, and replace any previous list.
                                StadiaCacheMain.matchCenterTabs = new Gson().fromJson(root.getString("match_center_tabs"), new TypeToken<List<MatchCenterTab>>(){}.getType());
                            }

                            // The lottery section switches a feature flag and its purchase link
                            // independently of each other.
                            if (root.has("lottery")) {

                                final String sectionRoot = root.getString("lottery");
                                final JSONObject section = new JSONObject(sectionRoot);

                                if (section.has("enabled")) {
                                    // getBoolean accepts a JSON boolean or the strings "true" and
                                    // "false" in any case. Any other value throws JSONException,
                                    // which ends processing. Without the key, the previous flag
                                    // stays.
                                    StadiaCacheMain.lotteryEnabled = section.getBoolean("enabled");
                                }
                                // Here equals is called on the value rather than in the "".equals
                                // form used above. The effect is the same, because getString never
                                // returns null.
                                if (section.has("link_url") && !section.getString("link_url").equals("")) {
                                    StadiaCacheMain.buyLotteryLink = section.getString("link_url");
                                }
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so it has to be caught
                // before IOException to get its own log line.
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync1: " + e.getMessage());
            } catch (IOException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync2: " + e.getMessage());
            } catch (ParseException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync3: " + e.getMessage());
            } catch (JSONException e) {
                // JSON errors from any section land here. Fields assigned before the failing
                // section keep their new values.
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync4: " + e.getMessage());
            } catch (Exception e) {
                // The final catch takes any remaining runtime failure, such as a Gson parse error
                // or a null list, so the worker thread never crashes. Each failure is only logged
                // and is not reported to the caller.
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync5: " + e.getMessage());
            }

            // Returned even when the request or parsing failed, so this value tells only that a
            // URL was configured. onPostExecute does not read it.
            return "Executed";
        }
        else
        {
            return "Invalid Url";
        }
    }

    /**
     * Downloads the home background image to a local file named home_bg plus the URL's extension,
     * points the cached path at that file and saves it in the default SharedPreferences. A failed
     * download, signalled by a null Uri, leaves both the cache and the preferences unchanged.
     */
    private void downloadHomeBgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            // The extension is everything from the last dot in the URL. A URL ending in banner.png
            // gives the file home_bg.png, and a URL with no dot at all falls back to home_bg.jpg.
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            // downloadFile gets the context, the URL, the HTTP method, a fixed label string and
            // the target file name, and returns null when it fails.
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "home_bg" + ending);

            if (bitmapUri != null) {
                // The timestamp is cleared first. putString with a null value removes that
                // preference key, so the stored timestamp is gone while the new path is kept. The
                // path field, which doInBackground fills with a remote URL, now holds the local
                // file's encoded path.
                StadiaCacheMain.homeBgTimestamp = null;
                StadiaCacheMain.homeBgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_homeBgTimestamp),
                            StadiaCacheMain.homeBgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_homeBgFilepath),
                            StadiaCacheMain.homeBgFilepath);
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so it never reports a write failure here.
                    editor.apply();
                } catch (Exception e) {
                    // A preference error is only logged. The static fields were already set above
                    // and keep their new values.
                    Log.e("SC_FOR", "downloadHomeBgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            // Any failure before the download returns, such as a null strUrl reaching lastIndexOf,
            // is logged and leaves the cached fields as they were.
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Same flow as downloadHomeBgImage, but it writes the header_bg file and the header fields and
     * preference keys.
     */
    private void downloadHeaderBgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "header_bg" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.headerBgTimestamp = null;
                StadiaCacheMain.headerBgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_headerBgTimestamp),
                            StadiaCacheMain.headerBgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_headerBgFilepath),
                            StadiaCacheMain.headerBgFilepath);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadHeaderBgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Same flow as downloadHomeBgImage, but it writes the sponsor_img file and the sponsor fields
     * and preference keys.
     */
    private void downloadSponsorImgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.sponsorImgTimestamp = null;
                StadiaCacheMain.sponsorImgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_sponsorImgTimestamp),
                            StadiaCacheMain.sponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_sponsorImgFilepath),
                            StadiaCacheMain.sponsorImgFilepath);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadSponsorImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Unlike the plain image helpers, this one also stores the given link, saves it under its own
     * preference key and announces the new ad on the bus.
     */
    private void downloadHomescreenSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "homescreen_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.homescreenSponsorImgTimestamp = null;
                StadiaCacheMain.homescreenSponsorImgFilepath = bitmapUri.getEncodedPath();
                // The link is stored as it was passed in, null included, and overwrites the one
                // set by doInBackground.
                StadiaCacheMain.homescreenSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_homescreenSponsorImgTimestamp),
                            StadiaCacheMain.homescreenSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_homescreenSponsorImgFilepath),
                            StadiaCacheMain.homescreenSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_homescreenSponsorImgLink),
                            StadiaCacheMain.homescreenSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadHomescreenSponsorImgImage.Error: "+e.getMessage());
                }
                // The event is built after the preferences block, so it is posted even when saving
                // the preferences failed. It carries the flag true, the local encoded path and the
                // link.
                HomescreenAdBean homescreenAdBean = new HomescreenAdBean(true, bitmapUri.getEncodedPath(), link);
                BusProvider.getInstance().post(homescreenAdBean);
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Works like downloadHomescreenSponsorImgImage, but with the special sponsor fields and keys
     * and a SpecialAdBean event.
     */
    private void downloadSpecialSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "special_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.specialSponsorImgTimestamp = null;
                StadiaCacheMain.specialSponsorImgFilepath = bitmapUri.getEncodedPath();
                StadiaCacheMain.specialSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_specialSponsorImgTimestamp),
                            StadiaCacheMain.specialSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_specialSponsorImgFilepath),
                            StadiaCacheMain.specialSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_specialSponsorImgLink),
                            StadiaCacheMain.specialSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadSpecialSponsorImgImage.Error: "+e.getMessage());
                }

                // As in the homescreen helper, the event goes out whenever the download returned a
                // Uri, whatever happened while saving the preferences.
                SpecialAdBean specialAdBean = new SpecialAdBean(true, bitmapUri.getEncodedPath(), link);
                BusProvider.getInstance().post(specialAdBean);
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Stores the image path and link and saves them like the homescreen helper, but posts no bus
     * event.
     */
    private void downloadMotmSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "motm_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.motmSponsorImgTimestamp = null;
                StadiaCacheMain.motmSponsorImgFilepath = bitmapUri.getEncodedPath();
                StadiaCacheMain.motmSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_motmSponsorImgTimestamp),
                            StadiaCacheMain.motmSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_motmSponsorImgFilepath),
                            StadiaCacheMain.motmSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_motmSponsorImgLink),
                            StadiaCacheMain.motmSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadMotmSponsorImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Background images have no link, so only the local path and the cleared timestamp are saved,
     * under the motm background keys.
     */
    private void downloadMotmBackgroundImgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "motm_background_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.motmBackgroundImgTimestamp = null;
                StadiaCacheMain.motmBackgroundImgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_motmBackgroundImgTimestamp),
                            StadiaCacheMain.motmBackgroundImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_motmBackgroundImgFilepath),
                            StadiaCacheMain.motmBackgroundImgFilepath);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadMotmBackgroundImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Saves the path, link and cleared timestamp under the gts sponsor keys. It posts no event.
     */
    private void downloadGtsSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "gts_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.gtsSponsorImgTimestamp = null;
                StadiaCacheMain.gtsSponsorImgFilepath = bitmapUri.getEncodedPath();
                StadiaCacheMain.gtsSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_gtsSponsorImgTimestamp),
                            StadiaCacheMain.gtsSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_gtsSponsorImgFilepath),
                            StadiaCacheMain.gtsSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_gtsSponsorImgLink),
                            StadiaCacheMain.gtsSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadGtsSponsorImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Saves the local path and cleared timestamp under the gts background keys. The file base name
     * is gts_background_img.
     */
    private void downloadGtsBackgroundImgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "gts_background_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.gtsBackgroundImgTimestamp = null;
                StadiaCacheMain.gtsBackgroundImgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_gtsBackgroundImgTimestamp),
                            StadiaCacheMain.gtsBackgroundImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_gtsBackgroundImgFilepath),
                            StadiaCacheMain.gtsBackgroundImgFilepath);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadGtsBackgroundImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Saves the path, link and cleared timestamp under the gta sponsor keys. It posts no event.
     */
    private void downloadGtaSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "gta_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.gtaSponsorImgTimestamp = null;
                StadiaCacheMain.gtaSponsorImgFilepath = bitmapUri.getEncodedPath();
                StadiaCacheMain.gtaSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_gtaSponsorImgTimestamp),
                            StadiaCacheMain.gtaSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_gtaSponsorImgFilepath),
                            StadiaCacheMain.gtaSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_gtaSponsorImgLink),
                            StadiaCacheMain.gtaSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadGtaSponsorImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Saves the local path and cleared timestamp under the gta background keys. The file base name
     * is gta_background_img.
     */
    private void downloadGtaBackgroundImgImage(String strUrl)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "gta_background_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.gtaBackgroundImgTimestamp = null;
                StadiaCacheMain.gtaBackgroundImgFilepath = bitmapUri.getEncodedPath();
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_gtaBackgroundImgTimestamp),
                            StadiaCacheMain.gtaBackgroundImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_gtaBackgroundImgFilepath),
                            StadiaCacheMain.gtaBackgroundImgFilepath);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadGtaBackgroundImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Saves the path, link and cleared timestamp under the poll sponsor keys. It posts no event.
     */
    private void downloadPollSponsorImgImage(String strUrl, String link)
    {
        try {
            final SimpleHttpDownloadStrategy simpleHttpDownloadStrategy = new SimpleHttpDownloadStrategy();
            String ending = ".jpg";
            int extPos = strUrl.lastIndexOf(".");
            if (extPos != -1) {
                ending = strUrl.substring(extPos);
            }
            final Uri bitmapUri = simpleHttpDownloadStrategy.downloadFile(mContext, strUrl, "GET", "Fortuna-Update", "poll_sponsor_img" + ending);

            if (bitmapUri != null) {
                StadiaCacheMain.pollSponsorImgTimestamp = null;
                StadiaCacheMain.pollSponsorImgFilepath = bitmapUri.getEncodedPath();
                StadiaCacheMain.pollSponsorImgLink = link;
                try {
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.pref_pollSponsorImgTimestamp),
                            StadiaCacheMain.pollSponsorImgTimestamp);
                    editor.putString(mContext.getString(R.string.pref_pollSponsorImgFilepath),
                            StadiaCacheMain.pollSponsorImgFilepath);
                    editor.putString(mContext.getString(R.string.pref_pollSponsorImgLink),
                            StadiaCacheMain.pollSponsorImgLink);
                    editor.apply();
                } catch (Exception e) {
                    Log.e("SC_FOR", "downloadPollSponsorImgImage.Error: "+e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("SC_FOR", "RestDataSourcesDownloadAsync: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread before doInBackground
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * This method won't be invoked as i do not use progress updates
     */
    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * onPostExecute(Result result)
     *      Runs on the UI thread after doInBackground(Params...).
     */
    @Override
    protected void onPostExecute(String result) {

        // Posted on the UI thread after every run, whatever doInBackground returned, including
        // "Invalid Url" and failed requests. Receiving this event therefore does not mean that any
        // cached field changed.
        DrawSponsorImgData drawSponsorImgData = new DrawSponsorImgData(true, null);
        BusProvider.getInstance().post(drawSponsorImgData);
    }

}
