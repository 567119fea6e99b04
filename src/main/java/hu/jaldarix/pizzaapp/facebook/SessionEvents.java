/*
 * A static registry of sign-in listeners. addAuthListener appends, and onLoginSuccess or
 * onLoginError call every listener in the order it was added. Listeners are never removed, and one
 * added twice is called twice.
 */
package hu.jaldarix.pizzaapp.facebook;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells the registered listeners how a Facebook sign-in went.
 */
public final class SessionEvents {

	private static final List<AuthListener> AUTH_LISTENERS = new LinkedList<AuthListener>();

	private SessionEvents() {
	}

	public static void addAuthListener(AuthListener listener) {
		AUTH_LISTENERS.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : AUTH_LISTENERS) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : AUTH_LISTENERS) {
			listener.onAuthFail(error);
		}
	}

	/**
	 * Receives the outcome of a sign-in.
	 */
	public interface AuthListener {

		void onAuthSucceed();

		void onAuthFail(String error);
	}

}
