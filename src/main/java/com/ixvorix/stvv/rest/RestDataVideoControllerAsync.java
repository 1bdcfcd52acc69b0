/*
 * Loads one page of videos plus optional ads from a JSON POST endpoint in the background, then
 * merges them into the shared MediaFragment.videos list on the UI thread. onPreExecute may show a
 * blocking progress dialog. doInBackground builds the paging parameters, turns each "data" entry
 * into a type-1 VideoItemBean and each "ads" entry into an AdBean via Gson. onPostExecute appends
 * the videos, splices the ads in as type-2 items, and sets MediaFragment.lastPage when a page
 * comes back short or empty. It then clears the dialog and swipe spinner and posts a finished
 * event on the bus. The setters' values are read while the task runs, so they take effect only if
 * set before execute().
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.RestDataVideoControllerFinished;
import com.ixvorix.stvv.fragments.MediaFragment;
import com.ixvorix.stvv.rest.bean.AdBean;
import com.ixvorix.stvv.rest.bean.VideoItemBean;
import com.ixvorix.stvv.rss.PostDataVideo;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestDataVideoControllerAsync extends AsyncTask<String, Void, String> {
	
	/**
	 * Written only in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
	 * the lists need no locking.
	 */
	private ArrayList<VideoItemBean> resultsVideo = new ArrayList<VideoItemBean>();
	private ArrayList<AdBean> resultsAds = new ArrayList<AdBean>();
	private ProgressDialog dialog = null;
	/**
	 * Page size: sent as both "count" and "limit", caps how many "data" items are kept, and any
	 * page shorter than this marks the last page.
	 */
	private int itemsCount = 25;
	private String rssUrl;
	private boolean showDialog = true;
	private SwipeRefreshLayout swipeLayout = null;
	private int page = 0;
	
	private Activity mActivity;
	private Context mContext;

	public RestDataVideoControllerAsync(Activity mActivity, Context mContext, String rssUrl) {

		this.mActivity = mActivity;
		this.mContext = mContext;
		this.rssUrl = rssUrl;

	}
	
	@Override
    protected String doInBackground(String... params) {
		
		if (rssUrl != null) {
			
            try {
            	HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("a", "youtube");
				postParams.put("count", String.valueOf(this.itemsCount));
				postParams.put("page", String.valueOf(this.page));
				int from = 0;
				if (this.page > 0) {
					// Example: page 3 with itemsCount 25 gives from = (3 - 1) * 25 = 50; pages 0
					// and 1 both start at 0.
					from = (this.page - 1) * itemsCount;
				}
				postParams.put("from", String.valueOf(from));
				postParams.put("limit", String.valueOf(this.itemsCount));
				postParams.put("app_id", "YOUR_APP_ID");
				postParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

				String jsonString = HttpUtils.getHttpsUrlByPostJson(rssUrl, postParams, 1);
				// A null or blank body leaves both lists empty, so onPostExecute marks the last
				// page.
				if (jsonString != null && jsonString.trim().length() > 0) {

					JSONObject response = new JSONObject(jsonString);
					// A missing "success" key throws JSONException, which the outer catch logs;
					// any value other than "true" (in any case) skips all parsing.
					if (response.getString("success") != null && "true".equalsIgnoreCase(response.getString("success"))) {

						JSONArray jsonArray = response.getJSONArray("data");// data[] 

						for (int x = 0; x < jsonArray.length(); x++) {

							// Entries past itemsCount are dropped even if the server sends more.
							if (x < this.itemsCount) {
								// Declared per item, so an item lacking a key never keeps the
								// value read for the previous item.
								String jsonImage = null;
								String jsonDate = "";
								String jsonTitle = "";
								String jsonUrl = "";
								
								JSONObject jsonobject = jsonArray.getJSONObject(x);
								// image string url:
								if (jsonobject.has("image")) jsonImage = jsonobject.getString("image");
								// date
								if (jsonobject.has("published")) {
									String pubDate = jsonobject.getString("published");
									// formatPubDate returns the raw string when it cannot parse
									// it.
									jsonDate = formatPubDate(pubDate);
								}
								// title
								if (jsonobject.has("title")) jsonTitle = jsonobject.getString("title");
								// url
								if (jsonobject.has("videoId")) jsonUrl = "http://www.youtube.com/watch?v=" + jsonobject.getString("videoId") + "&hd=1&autoplay=1";

								// Type 1 marks a video; onPostExecute uses type 2 for ads and
								// tests it to avoid doubling them.
								resultsVideo.add(new VideoItemBean(1, new PostDataVideo("", "", jsonImage, jsonTitle, jsonDate, jsonUrl, "0", "0", ""), null));
							}
						} 
						
						if(response.has("ads")){
							
							JSONArray jsonArrayAds = response.getJSONArray("ads");
							Gson gson = new Gson();
							
							AdBean ad = null;
							for(int i = 0; i < jsonArrayAds.length(); i++)
							{
								// A JSONException while reading one ad is logged and only that ad
								// is skipped; the remaining ads still load.
								try{
									ad = gson.fromJson(jsonArrayAds.get(i).toString(), AdBean.class);
		
							        resultsAds.add(ad);
								}
						        catch (JSONException ex) {
									Log.e("SC_FOR", "RestDataVideoControllerAsync: " + ex.getMessage());
			                    }
							}
						}
					}
	            }
				
            } catch (MalformedURLException ex) {
				Log.e("SC_FOR", "RestDataVideoControllerAsync1: " + ex.getMessage());
            } catch (IOException ex) {
            	
            	// An IOException is treated as no connection: a NoInternet event is posted and
            	// whatever was parsed before the failure is kept.
            	BusProvider.getInstance().post(new NoInternet(true));
            	Log.e("SC_FOR", "RestDataVideoControllerAsync2: " + ex.getMessage());
            }
            catch(ParseException ex) {
            	Log.e("SC_FOR", "RestDataVideoControllerAsync3: " + ex.getMessage());
            }
            catch (JSONException ex) {
				Log.e("SC_FOR", "RestDataVideoControllerAsync4: " + ex.getMessage());
            }
            // onPostExecute ignores this string; the outcome travels in the two lists.
            return "Executed";
			
        } else {

            return "Invalid Url";
            
        }
    }

    @Override
    protected void onPostExecute(String result) {
        
    	// Ads are spliced in only when this page brought videos.
    	if(resultsVideo.size() > 0){

    		MediaFragment.videos.addAll(resultsVideo);
                
            // insert ads at their positions, skipping slots already holding an ad
            for(int i = 0; i < resultsAds.size(); i++){
            	
            	AdBean adBean = resultsAds.get(i);
            	// Ad positions are 1-based over the whole shared list, and adding i allows for ads
            	// already inserted in this loop; ads at positions 5 and 10 go to indexes 4 and 10.
            	int index = (adBean.getPosition() + i) - 1;
            	
            	// An index equal to the size appends at the end; an index past the end drops the
            	// ad.
            	if(index >= 0 && index <= MediaFragment.videos.size()){
            		
            		// A slot already holding an ad (type 2) is left alone, so the same position
            		// never gets two ads.
            		if(index == MediaFragment.videos.size() || MediaFragment.videos.get(index).getItemType() != 2){
            			
                		MediaFragment.videos.add(index, new VideoItemBean(2, null, adBean));
                	}
            	}
            }
            
    		if(resultsVideo.size() < this.itemsCount) MediaFragment.lastPage = true;

    	}else{
    		
    		MediaFragment.lastPage = true;
    	}

		// dialog stays null when showDialog was false.
		if(dialog != null && dialog.isShowing()) dialog.dismiss();
			
		if (this.swipeLayout != null) {
    		this.swipeLayout.setRefreshing(false);
		}
		
		// Posted whether or not anything loaded, so listeners always learn the task ended.
		BusProvider.getInstance().post(new RestDataVideoControllerFinished(true));
    }

    @Override
    protected void onPreExecute() {
    	
    	if(showDialog){
    		
    		dialog = new ProgressDialog(this.mActivity, ProgressDialog.THEME_HOLO_LIGHT);
    		dialog.setMessage(mActivity.getString(R.string.loading));
        	// Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
        	dialog.setCancelable(false);
        	dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    	
    }
    
    /**
     * Rewrites "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy HH:mm:ss", with month names from
     * StadiaSettings.DATE_TIME_LOCALE.
     */
    private String formatPubDate(String input){
    	DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", StadiaSettings.DATE_TIME_LOCALE);
		DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", StadiaSettings.DATE_TIME_LOCALE);

		// Both formats use the same zone, so the clock time is carried over unshifted.
		originalFormat.setTimeZone(TimeZone.getTimeZone("CET"));
		targetFormat.setTimeZone(TimeZone.getTimeZone("CET"));

		try {
		       return targetFormat.format(originalFormat.parse(input));
		  } catch (java.text.ParseException e) {

		  }
		// Reached only when parsing fails, leaving the input unchanged.
		return input;
    }

    // Setters
    
    public void setShowDialog(boolean showDialog) {
    	
		this.showDialog = showDialog;
	}
    
    public void setItemsCount(int itemsCount) {
    	
		this.itemsCount = itemsCount;
	}
    
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
    	
		this.swipeLayout = swipeLayout;
	}
    
    public void setPage(int page) {
    	
		this.page = page;
	}
}
