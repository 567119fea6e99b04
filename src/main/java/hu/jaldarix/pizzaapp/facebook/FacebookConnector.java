/*
 * Wraps a Facebook session for one activity. login starts authorization only when there is no
 * valid session, and its listener reports the result through the static SessionEvents, so anyone
 * waiting for the sign-in must have added an AuthListener there first. postMessageOnWall posts
 * with the session and logs the reply, or logs only a warning when there is none. logout ends the
 * session through the context.
 */
package hu.jaldarix.pizzaapp.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import java.io.IOException;

/**
 * Signs in to Facebook with the given permissions and posts to the user's wall.
 */
public class FacebookConnector {

	public static final String TAG = "FacebookConnector";

	/**
	 * Built from appId in the constructor and kept for this connector's lifetime; getFacebook
	 * exposes it.
	 */
	private final Facebook facebook;
	private final Activity activity;
	private final Context context;
	private final String[] permissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.context = context;
		this.permissions = permissions;
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * Authorizes with the permissions unless the session is valid already; SessionEvents tells the
	 * listeners the outcome.
	 */
	public void login() {
		if (!facebook.isSessionValid()) {
			// authorize shows the sign-in from activity and calls LoginDialogListener when it
			// ends.
			facebook.authorize(activity, permissions, new LoginDialogListener());
		}
	}

	public void logout() {
		facebook.logout(context);
	}

	/**
	 * Posts msg to "me/feed"; image and link go with it when they are not null.
	 */
	public void postMessageOnWall(String msg, String image, String link) throws IOException {
		if (facebook.isSessionValid()) {
			Bundle parameters = new Bundle();
			parameters.putString("message", msg);
			if (link != null) {
				parameters.putString("link", link);
			}
			if (image != null) {
				parameters.putString("picture", image);
			}
			// This is a blocking network call; the reply is logged, not checked.
			String response = facebook.request("me/feed", parameters, "POST");
			Log.d(TAG, "postMessageOnWall - " + response);
		} else {
			Log.w(TAG, "postMessageOnWall - session NOT VALID");
		}
	}

	/**
	 * Only completion and cancel are handled here; other outcomes fall to
	 * AbstractBaseDialogListener.
	 */
	private final class LoginDialogListener extends AbstractBaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onCancel() {
			// A cancel is reported as a failure, with this fixed text as the error.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

}
