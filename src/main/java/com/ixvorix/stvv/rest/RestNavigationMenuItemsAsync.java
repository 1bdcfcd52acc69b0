/*
 * Fetches the app's extended navigation menu and, on success, stores it sorted in
 * StadiaCacheMain.navMenuItems. doInBackground posts the menu request to the app endpoint. It
 * turns each key of the reply's menu object into a NavigationMenuItem whose id is that key.
 * onPostExecute sorts the list using NavigationMenuItem's natural ordering and replaces the cache
 * on the UI thread. Apart from NoInternet on network errors, nothing is posted on the bus, so
 * callers have to read the cache themselves.
 */
package com.ixvorix.stvv.rest;

import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.NavigationMenuItem;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RestNavigationMenuItemsAsync extends AsyncTask<Void, Void, Boolean> {
    /**
     * Filled in the background and handed to the cache only when the whole menu parsed.
     */
    private ArrayList<NavigationMenuItem> navMenuItems = new ArrayList<NavigationMenuItem>();

    public RestNavigationMenuItemsAsync() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("a", "extended_menu");
            // Unlike the other requests here, no customer id is sent.
            postDataParams.put("app_id", "YOUR_APP_ID");
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.APP_URL,
                    postDataParams, 1);
            if (response != null && response.trim().length() > 0) {
                JSONObject responseOb = new JSONObject(response);
                if (responseOb.getString("success") != null &&
                        "true".equalsIgnoreCase(responseOb.getString("success"))) {
                    // Without a menu key, result stays false and the previously cached menu is
                    // kept.
                    if(responseOb.has("menu")) {
                        JSONObject menu = responseOb.getJSONObject("menu");
                        // JSON object keys carry no guaranteed order, which is why the list is
                        // sorted in onPostExecute.
                        Iterator<String> i = menu.keys();
                        while (i.hasNext()) {
                            String menuId = i.next();
                            NavigationMenuItem navMenuItem = new NavigationMenuItem();
                            navMenuItem.setId(menuId);

                            // getJSONObject throws if a value is not an object, which fails the
                            // whole menu rather than skipping that one entry.
                            JSONObject menuItem = menu.getJSONObject(menuId);
                            // Every field is optional, and absent ones keep NavigationMenuItem's
                            // defaults. A wrongly typed value, such as a non-numeric order, throws
                            // JSONException.
                            if(menuItem.has("order")) {
                                navMenuItem.setOrder(menuItem.getInt("order"));
                            }
                            if(menuItem.has("title")) {
                                navMenuItem.setTitle(menuItem.getString("title"));
                            }
                            if(menuItem.has("display")) {
                                navMenuItem.setDisplay(menuItem.getBoolean("display"));
                            }
                            if(menuItem.has("type")) {
                                navMenuItem.setType(menuItem.getString("type"));
                            }
                            if(menuItem.has("url")) {
                                navMenuItem.setUrl(menuItem.getString("url"));
                            }
                            navMenuItems.add(navMenuItem);
                        }

                        result = true;
                    }
                }
            }
        } catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestNavigationMenuItemsAsync1: " + e.getMessage());
        } catch (IOException e) {
            // Only a network failure broadcasts NoInternet; the other failures are only logged.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestNavigationMenuItemsAsync2: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestNavigationMenuItemsAsync3: " + e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestNavigationMenuItemsAsync4: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The cache is replaced only on success, so a failed refresh leaves the old menu in place.
        if (result) {
            Collections.sort(navMenuItems);
            StadiaCacheMain.navMenuItems = navMenuItems;
        }
    }
}
