/*
 * Wraps itself in a FrameLayout that also holds a hidden container for HTML5 full-screen views.
 * The caller puts getLayout() on screen, because the web view is already that layout's child. The
 * chrome client swaps the page's custom view in and the web view out, and back again on hide.
 * inCustomView reports which of the two is showing, and hideCustomView lets the host leave full
 * screen itself.
 */
package com.ixvorix.stvv.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web view that can show HTML5 video full screen: the page's custom view replaces the web view
 * in its layout until hideCustomView().
 */
public class HTML5WebView extends WebView {
    private final FrameLayout layout;
    private final FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private final WebChromeClient chromeClient;

    public HTML5WebView(Activity activity, boolean allowZoom) {
        super(activity);
        layout = new FrameLayout(activity);
        customViewContainer = new FrameLayout(activity);
        customViewContainer.setVisibility(View.GONE);
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the container, so it draws on top. Because a view can have only one parent,
        // this web view cannot also be added to another layout.
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(allowZoom);
        setWebViewClient(new WebViewClient());
        chromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view is shown at a time; a second request is ended at once
                // through its own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                customViewContainer.addView(view);
                customViewContainer.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // A hide with nothing shown, such as hideCustomView called outside full screen,
                // does nothing.
                if (customView == null) {
                    return;
                }
                customViewContainer.removeView(customView);
                customViewContainer.setVisibility(View.GONE);
                customView = null;
                // customView is cleared before the page is told the view is hidden, so a later
                // show request is accepted.
                customViewCallback.onCustomViewHidden();
                setVisibility(View.VISIBLE);
            }
        };
        setWebChromeClient(chromeClient);
    }

    public FrameLayout getLayout() {
        return layout;
    }

    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }
}
