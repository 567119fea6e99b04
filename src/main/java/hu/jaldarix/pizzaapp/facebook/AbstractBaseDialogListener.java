/*
 * Base for Facebook dialog listeners that prints the stack trace for Facebook and dialog errors
 * and ignores cancel. Subclasses cannot override the error handlers because they are final.
 */
package hu.jaldarix.pizzaapp.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public abstract class AbstractBaseDialogListener implements Facebook.DialogListener {

	public final void onFacebookError(FacebookError e) {
		 e.printStackTrace();
	}

	public final void onError(DialogError e) {
		 e.printStackTrace();		
	}

	public void onCancel() {
	}

}
