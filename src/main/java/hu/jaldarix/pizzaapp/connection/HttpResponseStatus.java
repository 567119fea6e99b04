package hu.jaldarix.pizzaapp.connection;

/**
 * Http operÃ¡ciÃ³k vÃ¡laszÃ¡nak Ã¡llapotjÃ¡t tartalmazÃ³ class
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
	 * Visszaadja a remote szerver Ã¡llapotÃ¡t
	 */
	public final HttpResponseType getHttpResponseType() {
		return httpResponseType;
	}

	/**
	 * Beallitja a remote szerver Ã¡llapotÃ¡t
	 * @param httpResponseType
	 */
	public final void setHttpResponseType(final HttpResponseType httpResponseType) {
		this.httpResponseType = httpResponseType;
	}
}
