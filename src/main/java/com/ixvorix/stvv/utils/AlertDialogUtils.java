package com.ixvorix.stvv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.ixvorix.stvv.R;

/**
 * Dialogs shared by several screens.
 */
public class AlertDialogUtils {
    /**
     * The terms and conditions page (HttpUtilsLinks.TERMS_URL) in a dialog with an OK button.
     */
    public static Dialog getAlertDialogForTerms(Activity activity, Context ctx) {
        WebView webView = new WebView(activity);
        webView.loadUrl(HttpUtilsLinks.TERMS_URL);
        return new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton(ctx.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create();
    }
}
