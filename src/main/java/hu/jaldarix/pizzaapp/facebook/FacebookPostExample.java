/*
 * Activity that logs out of Facebook on creation and can post a fixed message to the user's wall.
 * postMessage checks the session held by the FacebookConnector. With a valid session it posts at
 * once; otherwise it registers an auth listener, starts a login and posts once login succeeds.
 * Posting runs on a new thread, and the success toast is handed back through a Handler created
 * along with the activity.
 */
package hu.jaldarix.pizzaapp.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.Util;

public class FacebookPostExample extends Activity implements View.OnClickListener {

	private static final String FACEBOOK_PERMISSION = "publish_stream";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private FacebookConnector facebookConnector;
	private ImageView postFacebookImageView;
	
	protected static final String LOG_FACEBOOK = "facebook";

	private final Handler mFacebookHandler = new Handler();
	
	/*
	 * Your Facebook Application ID must be set before running this example.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (FACEBOOK_APP_ID == null)
		{
			Util.showAlert(this, "Warning", "Facebook Applicaton ID must be "
					+ "specified before running this example: see Example.java");
		}

		facebookConnector = new FacebookConnector(FACEBOOK_APP_ID, this,
				this.getApplicationContext(), new String[] {
						FACEBOOK_PERMISSION });				
		
		facebookConnector.logout();
	}
	
	@Override
	public void onClick(View view) {
	}
	
	private void postMessage() {
		
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                @Override
                public void onAuthSucceed() {
                	postMessageInThread();
                }

                @Override
                public void onAuthFail(String error) {
                }
          };
			
          // The listener is added before login starts so it is already registered when the auth
          // success callback fires.
          SessionEvents.addAuthListener(listener);	
          facebookConnector.login();

		}
		
	}
	
	private void postMessageInThread() {
		Thread t = new Thread() {
            public void run() {
                try {
      
                	facebookConnector.postMessageOnWall("Teszt \u00fczenet!",null, null);
		         	// The toast is posted to the Handler rather than shown on this worker thread,
		         	// and is reached only when postMessageOnWall returns without throwing.
		         	mFacebookHandler.post(mUpdateFacebookNotification);
	             } catch (Exception ex) {
	         		// Any failure while posting is logged under the facebook tag, and no toast
	         		// appears.
	         		Log.e(LOG_FACEBOOK, "Error sending msg", ex);
	         	}
            }

        };
        t.start();
		
	}
	
	private final Runnable mUpdateFacebookNotification = new Runnable() {
    	public void run() {
    		Toast.makeText(getBaseContext(), "Facebook updated !", Toast.LENGTH_LONG).show();
    	}
    };

	
}
