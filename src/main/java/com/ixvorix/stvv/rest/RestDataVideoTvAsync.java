/*
 * Fetches one page of videos from HttpUtilsLinks.FEED_URL in the background and appends them to
 * the shared VideoFragment.videos list on the UI thread. onPreExecute may show a blocking progress
 * dialog. doInBackground posts paging parameters and turns each "data" entry into a
 * PostDataVideoTv. onPostExecute adds the results, sets VideoFragment.lastPage when the page is
 * short or empty, clears the dialog and swipe spinner, and posts a finished event on the bus. The
 * setters affect only a run they precede.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.RestDataVideoTvAsyncFinished;
import com.ixvorix.stvv.fragments.VideoFragment;
import com.ixvorix.stvv.rest.bean.PostDataVideoTv;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestDataVideoTvAsync extends AsyncTask<String, Void, String> {
	
	private ArrayList<PostDataVideoTv> results = new ArrayList<PostDataVideoTv>();
	private ProgressDialog dialog = null;
	/**
	 * Page size: sent as "limit", caps how many entries are kept, and a shorter page marks the
	 * last page.
	 */
	private int itemsCount = 25;
	private boolean showDialog = true;
	private SwipeRefreshLayout swipeLayout = null;
	private int page = 0;
	
	private Activity mActivity;
	private Context mContext;

	public RestDataVideoTvAsync(Activity mActivity, Context mContext) {

		this.mActivity = mActivity;
		this.mContext = mContext;

	}
	
	@Override
    protected String doInBackground(String... params) {
		
		// Without a feed URL nothing is fetched or posted; onPostExecute then still marks the last
		// page and posts the finished event.
		if (HttpUtilsLinks.FEED_URL != null) {
			
            try {
            	HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("a", "videos");
				int from = 0;
				if (this.page > 0) {
					// Example: page 2 with itemsCount 25 gives from = 25; pages 0 and 1 both start
					// at 0.
					from = (this.page - 1) * itemsCount;
				}
				postParams.put("from", String.valueOf(from));
				postParams.put("limit", String.valueOf(this.itemsCount));
				postParams.put("app_id", "YOUR_APP_ID");
				postParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

				String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FEED_URL, postParams, 1);
				if (jsonString != null && jsonString.trim().length() > 0) {

					JSONObject response = new JSONObject(jsonString);
					// A missing "success" key throws JSONException, logged by the catch below; any
					// value other than "true" skips parsing.
					if (response.getString("success") != null && "true".equalsIgnoreCase(response.getString("success"))) {

						JSONArray jsonArray = response.getJSONArray("data");// data[] 

						for (int x = 0; x < jsonArray.length(); x++) {

							// Entries past itemsCount are ignored.
							if (x < this.itemsCount) {
								// Each item starts empty, so one without "image", "title" or
								// "video" never takes the previous item's value.
								String jsonImage = null;
								String jsonTitle = "";
								String jsonVideo = "";
								
								JSONObject jsonobject = jsonArray.getJSONObject(x);
								// image string url:
								if (jsonobject.has("image")) jsonImage = jsonobject.getString("image");
								// title
								if (jsonobject.has("title")) jsonTitle = jsonobject.getString("title");
								// url
								if (jsonobject.has("video")) jsonVideo = jsonobject.getString("video");

								// Missing keys leave the empty defaults; a missing image stays
								// null.
								results.add(new PostDataVideoTv("", jsonImage, jsonTitle, jsonVideo));
							}
						} // for loop
					}
	            }
				
            } catch (MalformedURLException ex) {
				Log.e("SC_FOR", "RestDataVideoTvAsync: " + ex.getMessage());
            } catch (IOException ex) {
            	
            	// An IOException posts a NoInternet event, and items parsed before the failure are
            	// kept.
            	BusProvider.getInstance().post(new NoInternet(true));
            	Log.e("SC_FOR", "RestDataVideoTvAsync: " + ex.getMessage());
            }
            catch(ParseException ex) {
            	Log.e("SC_FOR", "RestDataVideoTvAsync: " + ex.getMessage());
            }
            catch (JSONException ex) {
				Log.e("SC_FOR", "RestDataVideoTvAsync: " + ex.getMessage());
            }
            return "Executed";
			
        } else {

            return "Invalid Url";
            
        }
    }

    @Override
    protected void onPostExecute(String result) {
        
    	if(results.size() > 0){
            
    		VideoFragment.videos.addAll(results);
    		
    		// A page shorter than itemsCount ends paging.
    		if(results.size() < this.itemsCount) VideoFragment.lastPage = true;

    	}else{
    		
    		VideoFragment.lastPage = true;
    	}

		if(dialog != null && dialog.isShowing()) dialog.dismiss();
			
		if (this.swipeLayout != null) {
    		this.swipeLayout.setRefreshing(false);
		}
		
		// Posted on every run, including empty or failed ones.
		BusProvider.getInstance().post(new RestDataVideoTvAsyncFinished(true));
    }

    @Override
    protected void onPreExecute() {
    	
    	// The dialog is built only here, so it is null when showDialog is false.
    	if(showDialog){
    		
    		dialog = new ProgressDialog(this.mActivity, ProgressDialog.THEME_HOLO_LIGHT);
    		dialog.setMessage(mActivity.getString(R.string.loading));
        	dialog.setCancelable(false);
        	dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    	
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
