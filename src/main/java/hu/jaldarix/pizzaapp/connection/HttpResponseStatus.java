package hu.jaldarix.pizzaapp.connection;

/**
 * Http operációk válaszának állapotját tartalmazó class
 */
public class HttpResponseStatus {

	/**
	 * Starts as FAILED, so a caller that never sets the type still sees a failure.
	 */
	private HttpResponseType httpResponseType;

	/**
	 * Constructor
	 */
	public HttpResponseStatus() {
		httpResponseType = HttpResponseType.FAILED;
	}

	/**
	 * Visszaadja a remote szerver állapotát
	 */
	public final HttpResponseType getHttpResponseType() {
		return httpResponseType;
	}

	/**
	 * Beallitja a remote szerver állapotát
	 * @param httpResponseType
	 */
	public final void setHttpResponseType(final HttpResponseType httpResponseType) {
		this.httpResponseType = httpResponseType;
	}
}
