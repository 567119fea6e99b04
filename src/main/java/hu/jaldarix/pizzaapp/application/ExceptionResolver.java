package hu.jaldarix.pizzaapp.application;

import android.content.Context;

/**
 * AppManager implements this to turn an exception into a user-facing text.
 */
public interface ExceptionResolver {
	
	/**
	 * Return with an resource text related with the given exception.
	 * 
	 * @param e
	 *            the possible exception
	 */
	public String resolvException(Context context, Exception e);

}
