/*
 * Holds the result of one user import: the response type inherited from HttpResponseStatus, set to
 * FAILED at construction, plus the requested email and the parsed RegUser, which importUser sets
 * only on an OK reply.
 */
package hu.jaldarix.pizzaapp.connection;

public class ImportUserStatus extends HttpResponseStatus {

	private RegUser regUser;
	private String email;

	public ImportUserStatus() {
		super.setHttpResponseType(HttpResponseType.FAILED);
		this.regUser = null;
	}

	public final RegUser getRegUser() {
		return regUser;
	}

	public final void setRegUser(RegUser regUser) {
		this.regUser = regUser;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	@Override
	public final String toString() {
		return "ImportUserStatus [registerStatus=" + super.getHttpResponseType() + ", regUser="
				+ regUser + ", email=" + email + "]";
	}
}
