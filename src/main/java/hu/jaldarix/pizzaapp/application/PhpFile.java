package hu.jaldarix.pizzaapp.application;

/**
 * Represents those PHP files which used in the application.
 * 
 */
public enum PhpFile {
	/**
	 * Every constant needs a file name in LinkFactory's map, or its link contains "null".
	 */
	GET_USER_PHP, REGISTER_PHP, GET_TIME_PHP, GET_WINNER_PHP, ACTION_PHP, ORDER_PHP, GET_VERSION_PHP, UPDATE_USER_PHP,
	CHECK_REMOTE_DATABASE_PHP;
	
}
