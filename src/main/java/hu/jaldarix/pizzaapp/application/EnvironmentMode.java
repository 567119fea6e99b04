package hu.jaldarix.pizzaapp.application;

/**
 * Represents the current application environment working mode, mainly it sets
 * database configuration and usable PHP files.
 * 
 */
public enum EnvironmentMode {
	/** Production mode represents the original database environment */
	PRODUCTION(0),
	/** Test environment the test files are used */
	TEST(1);

	private int mode;

	/**
	 * mode is the index into LinkFactory's domain array, so the order 0 production, 1 test must
	 * match it.
	 */
	private EnvironmentMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

}
