/*
 * Thanks the user after an order and offers to post a message with this app's store link to their
 * Facebook feed. A tap on the Facebook image posts at once if the session is valid; otherwise it
 * first authorizes with the publish permission and posts from the completion callback.
 * onActivityResult must forward to authorizeCallback for that authorization to finish. The post
 * runs on a separate thread, and the activity is then closed on the UI thread through
 * facebookHandler.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import hu.jaldarix.rossita.R;

import java.io.IOException;

public class RecommendActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "RecommendActivity";
	
	private Facebook facebook;
	/**
	 * Created while the activity is constructed, so it posts to the main thread, where finish()
	 * must run.
	 */
	private final Handler facebookHandler = new Handler();
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		// The alert does not stop creation; the Facebook object below is still built with this id.
		if (FACEBOOK_APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook App ID is needed!");
		}
		
		facebook = new Facebook(FACEBOOK_APP_ID);
				
		final Button backButton = (Button) findViewById(R.id.recommendBackButton);
		backButton.setOnClickListener(this);
		
		final ImageView facebookImageView = (ImageView) findViewById(R.id.facebookImageView);
		facebookImageView.setOnClickListener(this);

		final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
		final TextView thanksLabelTextView = (TextView) findViewById(R.id.recommentThankYouLabelTextView);
		thanksLabelTextView.setTypeface(font);
		final TextView textTextView = (TextView) findViewById(R.id.recommendTextTextView);
		textTextView.setTypeface(font);
	}

	@Override
	public final void onClick(final View v) {
		// Two separate checks, one per view, so the back button finishes and the image starts the
		// post.
		if (v != null) {
			if (v.getId() == R.id.recommendBackButton) {
				finish();
			}
		}
		if (v != null) {
			if (v.getId() == R.id.facebookImageView) {
				postMessage();
			}
		}
	}
	
	private void postMessage() {
		if (facebook.isSessionValid()) {
			Log.i(TAG, "postMessage - session VALID");
			postMessageInThread();
		} else {
			Log.w(TAG, "postMessage - session NOT VALID");
			// Only onComplete goes on to post. An error, a Facebook error or a cancel is just
			// logged, and the screen stays open.
			facebook.authorize(this, new String[] { FACEBOOK_PERMISSION }, new Facebook.DialogListener() {
				@Override
				public void onComplete(final Bundle values) {
					Log.d(TAG, "onComplete - DialogListener.onComplete");
					postMessageInThread();
				}
	
				@Override
				public void onFacebookError(final FacebookError error) {
					Log.i(TAG, "onFacebookError - DialogListener.onFacebookError");
				}
	
				@Override
				public void onError(final DialogError e) {
					Log.i(TAG, "onError - DialogListener.onError");
				}
	
				@Override
				public void onCancel() {
					Log.i(TAG, "onCancel - DialogListener.onCancel");
				}
			});		
		}
	}
	
	private void postMessageInThread() {
		final Thread t = new Thread() {
			public void run() {
				try {
					// No image is given, so no picture parameter is sent. The link is the store
					// URL with this package name.
					postMessageOnWall(getString(R.string.facebook_message), null, getString(R.string.play_store_url) + getApplicationContext().getPackageName());
					// Runs after postMessageOnWall returns. That method catches IOException and
					// only logs an invalid session, so the screen closes in both of those cases
					// too.
					facebookHandler.post(updateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "run - ", ex);
				}
			}
		};
		t.start();
	}
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook object finish an authorization started by authorize(); without it
		// onComplete would not be reached.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/*
	 * Closes the activity on the UI thread once the message has been posted.
	 */
	private final Runnable updateFacebookNotification = new Runnable() {
		@Override
		public void run() {
			RecommendActivity.this.finish();
		}
	};
	
	/**
	 * Builds the feed post parameters, leaving out link and picture when they are null. It posts
	 * to "me/feed" with POST only while the session is valid.
	 */
	private void postMessageOnWall(final String msg, final String image, final String link) {
		if (facebook.isSessionValid()) {
			Log.d(TAG, "postMessageOnWall - VALID");
			final Bundle parameters = new Bundle();
			parameters.putString("message", msg);
			if (link != null) {
				parameters.putString("link", link);
			}
			if (image != null) {
				parameters.putString("picture", image);
			}
			try {
				final String response = facebook.request("me/feed", parameters, "POST");
				System.out.println(response);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "postMessageOnWall - NOT VALID");
		}
	}
	
}
