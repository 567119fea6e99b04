/*
 * Outcomes that the connection calls map the server's text replies onto.
 */
package hu.jaldarix.pizzaapp.connection;

public enum HttpResponseType {
	OK,
	FAILED,
	ALREADY_REGISTERED,
	USER_NOT_FOUND,
	USER_WRONG,
	SQL_ERROR,
	UNKNOWN_ERROR
}
