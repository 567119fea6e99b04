package hu.jaldarix.pizzaapp.application;

/**
 * All the intent parameters which are used in the application.
 * 
 */
public enum IntentParam {
	/**
	 * INSTANCE holds no state. EMAIL and USER_ID share the key "user_id", so both name the same
	 * extra.
	 */
	INSTANCE;
	
	/** The user's email address. Primary key of the Application. */
	public static final String EMAIL = "user_id";
	/** First name of the user. */
	public static final String FIRST_NAME = "first_name";
	/** Last name of the user. */
	public static final String LAST_NAME = "last_name";
	/** Phone number of the user. */
	public static final String PHONE = "phone";
	/** City of the user. */
	public static final String CITY = "city";
	/** Address of the user (street, number, etc.) */
	public static final String ADDRESS = "address";
	/** Id of the address of the user. */
	public static final String ADDRESS_ID = "address_id";
	/** Id of the clicked category. */
	public static final String CATEGORY_ID = "category_id";
	/** Id of the clicked product. */
	public static final String PRODUCT_ID = "product_id";
	/** Zipcode. */
	public static final String ZIPCODE = "zipcode";
	/** Bought product list intent name */
	public static final String BASKET_ON = "basken_on";
	/** Signs if refresh the user details. */
	public static final String USER_REFRESH = "user_refresh";
	/** The user identifier. */
	public static final String USER_ID = "user_id";
	/** The selected BasketItem index. */
	public static final String BASKET_ITEM_INDEX = "basket_item_pref";
	/** Sings if the Activity has standalone mode. */
	public static final String IS_STANDALONE = "standalone";
		
}
