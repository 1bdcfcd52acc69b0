/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): only the members the app calls. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * No real Facebook sign-in is possible here: a click signs in one fixed local account, as the
 * service would after the user accepted, and hands its token to the registered callback.
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static JSONObject localAccount() throws JSONException {
        return new JSONObject()
                .put("id", "10001")
                .put("name", "Sam Riverside")
                .put("first_name", "Sam")
                .put("last_name", "Riverside")
                .put("email", "sam.fb@fans.example")
                .put("gender", "male")
                .put("link", "https://facebook.example/10001")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://facebook.example/10001.jpg")));
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            long inSixtyDays = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
            callback.onSuccess(new LoginResult(new AccessToken("local-fb-token", new Date(inSixtyDays))));
        }
        return true;
    }
}
