/*
 * Checked exception the connection code throws when the server answers with a non-200 status or a
 * reply it cannot place. Its constructors pass message and cause straight to Exception, and the
 * no-argument constructor sets neither.
 */
package hu.jaldarix.pizzaapp.connection;

public class RemoteSiteNotAvailableException extends Exception {

	private static final long serialVersionUID = -7920040727258110611L;

	/**
	 * Constructor
	 */
	public RemoteSiteNotAvailableException() {

	}

	/**
	 * Super
	 * 
	 * @param detailMessage
	 * @param throwable
	 */
	public RemoteSiteNotAvailableException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);

	}

	/**
	 * Super
	 * 
	 * @param detailMessage
	 */
	public RemoteSiteNotAvailableException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Super
	 * 
	 * @param throwable
	 */
	public RemoteSiteNotAvailableException(Throwable throwable) {
		super(throwable);
	}
}
