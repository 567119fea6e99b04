/*
 * Stand-in for the Facebook Android SDK's Facebook class (com.facebook.android), with only the
 * members this app calls. Sign-in is not rebuilt: authorize succeeds at once and makes the session
 * valid, logout ends it, and request logs the Graph API call it would send and answers with a new
 * object id, as the service does for a post.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class Facebook {

    public static final String TAG = "Facebook";

    /** Callbacks of a sign-in dialog. */
    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private int postCount;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    /** Signs in at once with the given permissions and reports onComplete with the token. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        Log.i(TAG, "authorize - app " + appId + ", permissions " + Arrays.toString(permissions));
        accessToken = appId + "-token";
        final Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /** The sign-in of authorize finishes at once, so no activity result belongs to it. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Logs the Graph API call and answers with the id of the new object. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            sb.append(' ').append(key).append('=').append(parameters.getString(key));
        }
        Log.i(TAG, "request - " + httpMethod + " " + graphPath + sb);
        postCount++;
        // Unlike the SDK, nothing is sent and IOException never comes; ids count from 1 per
        // object, e.g. app 123's second call gives {"id":"123_2"}.
        return "{\"id\":\"" + appId + "_" + postCount + "\"}";
    }

    /** Ends the session. */
    public String logout(Context context) {
        // Unlike the SDK, context is ignored and no cookies are cleared.
        accessToken = null;
        return "true";
    }

}
