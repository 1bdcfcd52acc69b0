/*
 * Loads the link extra in a full-screen web view with JavaScript on. The share menu exists only
 * when allowSharing is true; it sends original_link, or the link when original_link is null or
 * empty, as plain text through a chooser.
 */
package com.ixvorix.stvv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the "link" extra in a web view. With "allowSharing" it offers to share "original_link",
 * or the link itself when there is none.
 */
public class WebViewVideoActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this web view instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra("allowSharing", false)) {
			getMenuInflater().inflate(R.menu.web_view_video, menu);
		}
		// Returns true even without the menu, which leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			String link = getIntent().getStringExtra("original_link");
			if (link == null || link.isEmpty()) {
				link = getIntent().getStringExtra("link");
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
