/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): only the members the app calls. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "/me" request answers, on the main thread, with the one local account the stand-in signs
 * in (see login.widget.LoginButton), limited to the requested fields.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            JSONObject account = com.facebook.login.widget.LoginButton.localAccount();
            for (String field : parameters.getString("fields", "id").split(",")) {
                String key = field.trim();
                if (account.has(key)) {
                    me.put(key, account.get(key));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
