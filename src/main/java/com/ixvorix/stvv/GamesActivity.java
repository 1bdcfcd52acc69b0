/*
 * Shows a single web page full screen in an HTML5WebView, taking its address from the "link"
 * intent extra on first start and restoring the saved web view state when the activity is
 * recreated. Lifecycle callbacks are forwarded to the web view and resume/pause are also reported
 * to StadiaApp; the back key closes any full-screen custom view before normal back handling
 * applies.
 */
package com.ixvorix.stvv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvorix.stvv.custom.HTML5WebView;
import com.ixvorix.stvv.utils.LocaleHelper;
import com.ixvorix.stvv.utils.StadiaCacheMain;

public class GamesActivity extends AppCompatActivity {

    HTML5WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StadiaCacheMain.checkAndSetLanguage(this);
        Intent intent = getIntent();
        // Any exception thrown while styling the status bar is ignored, so the web view below is
        // still created.
        try {
            Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color,getTheme()));
        } catch (Exception e) {

        }
        mWebView = new HTML5WebView(this, false);

        // A recreated activity restores the web view's saved state instead of loading the link
        // again; saveState in onSaveInstanceState fills this bundle.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            String url = intent.getStringExtra("link");
            mWebView.loadUrl(url);
        }

        // The content view is the wrapper layout supplied by HTML5WebView rather than the web view
        // itself.
        this.setContentView(mWebView.getLayout());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // Paired with StadiaApp.activityPaused in onPause, so each resume is matched by a pause
        // call.
        StadiaApp.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        StadiaApp.activityPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still in progress once the activity is no longer visible.
        mWebView.stopLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen custom view if one is showing and consumes the key; only
        // otherwise does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.inCustomView()) {
                mWebView.hideCustomView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach, and resources are then looked
        // up through the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
