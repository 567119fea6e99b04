package hu.jaldarix.pizzaapp.application;

/**
 * Market status for the AppManager.
 */
public enum MarketStatus {
	UNKNOWN("UNKNOWN"), OPEN(""), CLOSE(""), SUSPENDED("");

	/**
	 * The value argument is ignored and nothing is stored.
	 */
	private MarketStatus(String value) {
	}
	
}
