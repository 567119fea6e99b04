/*
 * Talks to the ordering server over HTTP POST and turns its plain-text replies into enums,
 * entities and lists. Each public call builds form pairs from a RegUser, an OrderItem or a single
 * field and hands them to send. send stores the reply in lastResponse, and the call then reads it
 * through processResponse, which fails on any non-200 status. Reply text is matched against status
 * words by prefix or by equality, records are split on tabs, and fields are split on semicolons.
 * checkTime and getWinners also push their results into the shared AppManager instance.
 */
package hu.jaldarix.pizzaapp.connection;

import android.util.Log;

import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.EnvironmentMode;
import hu.jaldarix.pizzaapp.application.LinkFactory;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.application.PhpFile;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.OrderItem;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Connection manager a szerverhez! A legtöbb hivás hasonlóan működik.
 * Elindítja a http hivást a szerver egy adott phpjára akár adatokat küldve neki, és a visszaérkező választ feldolgozza.
 */
public class PedroConnection {

	//------------------- CONST -----------------------------------
	
	/** LOG */
	public static final String TAG = "PedroConnection";

	/** HTTP TIMEOUT ms */
	private static final int HTTP_TIMEOUT = 3600;

	/** HTTP postolt adatok számára */
	private static final String HTTP_POST_EMAIL = "email";
	/**
	 * Form field names posted to the server scripts; the email key above is shared by
	 * registration, ordering and user import.
	 */
	private static final String HTTP_POST_FIRST_NAME = "firstName";
	private static final String HTTP_POST_LAST_NAME = "lastName";
	private static final String HTTP_POST_PHONE_NUMBER = "phoneNumber";
	private static final String HTTP_POST_ZIPCODE = "zipcode";
	private static final String HTTP_POST_CITY = "city";
	private static final String HTTP_POST_ADDRESS = "address";
	private static final String HTTP_POST_PRODUCTS = "products";
	private static final String HTTP_POST_PRICE = "price";
	private static final String HTTP_POST_NOTE = "note";
	private static final String HTTP_POST_EXTRAS = "extras";
	private static final String HTTP_POST_CLIENT_VERSION = "clientVersion";
	private static final String HTTP_POST_NAME = "name";
	
	/** Regisztrációs adatok array rögzítése */
	private static final int REGUSER_EMAIL_ARRAY_INDEX = 1;
	/**
	 * Positions in the ';'-split import reply; index 0 holds the status word, so user fields start
	 * at 1.
	 */
	private static final int REGUSER_FIRST_NAME_ARRAY_INDEX = 2;
	private static final int REGUSER_LAST_NAME_ARRAY_INDEX = 3;
	private static final int REGUSER_PHONE_NUMBER_ARRAY_INDEX = 4;
	private static final int REGUSER_ZIPCODE_ARRAY_INDEX = 5;
	private static final int REQUSER_CITY_ARRAY_INDEX = 6;
	private static final int REGUSER_ADDRESS_ARRAY_INDEX = 7;

	
	/** HTTP válaszok */
	public static final int DEFAULT_ZIPCODE = -1;
	/**
	 * Status words the server replies with; NOT_EXISTS marks a missing user for importUser and an
	 * empty result for getActionList.
	 */
	private static final String RESPONSE_NOT_EXISTS = "NOT_EXISTS";
	private static final String RESPONSE_OK = "OK";

	/** BUFFER - http dekóder */
	private static final int BUFFER_SIZE = 8192;

	//------------------- MEMBER -----------------------------------
	
	/** Http kliens AQ :P változó deklarációja :)*/
	private final DefaultHttpClient httpClient;
	/** Legutolsó válasz példány */
	private HttpResponse lastResponse;

	/**
	 * Constructor
	 */
	public PedroConnection() {
		// Both the connect timeout and the socket read timeout are set to HTTP_TIMEOUT (3600 ms),
		// so a slow or silent server surfaces as an IOException from send.
		httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
		if (httpClient != null) {
			Log.i(TAG, "PedroConnection - init http client OK");
		}
	}

	/**
	 * Felhasználói regisztrációval kapcsolatos adatokat gyűjti össze egy listába.
	 * @param regUser
	 */
	private ArrayList<NameValuePair> generateRegUserData(RegUser regUser) {
		// Returns null for a null RegUser, and send then posts no body at all; the zipcode is
		// posted as its decimal text, so 4025 becomes "4025".
		ArrayList<NameValuePair> data = null;
		if (regUser != null) {
			data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair(HTTP_POST_EMAIL, regUser.getUser()
					.getEmail()));
			data.add(new BasicNameValuePair(HTTP_POST_LAST_NAME, regUser
					.getUser().getLastName()));
			data.add(new BasicNameValuePair(HTTP_POST_FIRST_NAME, regUser
					.getUser().getFirstName()));
			data.add(new BasicNameValuePair(HTTP_POST_PHONE_NUMBER, regUser
					.getUser().getPhone()));
			data.add(new BasicNameValuePair(HTTP_POST_ZIPCODE, String
					.valueOf(regUser.getAddress().getCity().getZipcode())));
			data.add(new BasicNameValuePair(HTTP_POST_CITY, regUser
					.getAddress().getCity().getName()));
			data.add(new BasicNameValuePair(HTTP_POST_ADDRESS, regUser
					.getAddress().getAddress()));

		} else {
			Log.e(TAG, "generateRegUserData - RegUser is null!");
		}
		return data;
	}

	/**
	* OrderItemból http kérés adatokat készít elő
	*
	* @param item
	*/
	private ArrayList<NameValuePair> generateOrderItemData(OrderItem item) {
		// A null item gives null and a body-less POST; otherwise the local version code from
		// AppManager is always added as clientVersion next to the order fields.
		ArrayList<NameValuePair> data = null;
		if (item != null) {
			data = new ArrayList<NameValuePair>();

            data.add(new BasicNameValuePair(HTTP_POST_EMAIL, item.getEmail()));
            data.add(new BasicNameValuePair(HTTP_POST_NAME, item.getName()));
            data.add(new BasicNameValuePair(HTTP_POST_ADDRESS, item.getAddress()));
            data.add(new BasicNameValuePair(HTTP_POST_PHONE_NUMBER, item.getPhoneNumber()));
            data.add(new BasicNameValuePair(HTTP_POST_PRODUCTS, item.getProducts()));
            data.add(new BasicNameValuePair(HTTP_POST_PRICE, item.getPrice()));
            data.add(new BasicNameValuePair(HTTP_POST_NOTE, item.getNote()));
            data.add(new BasicNameValuePair(HTTP_POST_EXTRAS, item.getToppings()));
            data.add(new BasicNameValuePair(HTTP_POST_CLIENT_VERSION, String.valueOf(AppManager.INSTANCE.getLocalVersionCode())));
		}
		return data;
	}

	/**
	* Aktuálás utáni választ dolgozza fel és hozza elő.
	*
	 * @param response az utolsó válasz!!
	 * @return BUFFERELT válasz stringként
	* @throws IOException
	 * @throws hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException
	*/
	private String processResponse(HttpResponse response) throws IOException,
			RemoteSiteNotAvailableException {
		HttpEntity resEntity = response.getEntity();
		// Only a 200 status is read; any other status, such as 500, raises
		// RemoteSiteNotAvailableException whose message is the status line text.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = resEntity.getContent();
			StringBuilder sb = new StringBuilder();
			String line = null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), BUFFER_SIZE);
			// readLine drops line breaks and lines are joined with no separator, so a reply "OK\n"
			// becomes "OK" and a two-line reply merges into one string.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Closing the BufferedReader also closes the entity content stream it wraps.
			reader.close();
			// "&hellip;" is turned into "..." and surrounding whitespace is trimmed before any
			// prefix or equals test.
			return sb.toString().replaceAll("&hellip;", "...").trim();
		} else {
			RemoteSiteNotAvailableException ex = new RemoteSiteNotAvailableException(
					response.getStatusLine().toString());
			Log.w(TAG, "processResponse - ", ex);
			throw ex;
		}
	}

	/**
	 * Rendelés - OrderItem elküdése a szerverre
	 * @param item
	 * @throws IOException
	 * @throws hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException
	 */
	public final HttpResponseType order(OrderItem item) throws IOException, RemoteSiteNotAvailableException {
		// Errors from send are logged here and passed on to the caller.
		try {
			// processResponse below reads lastResponse, so send must run first; every public
			// method here follows this same send-then-process order.
			send(LinkFactory.INSTANCE.getLink(PhpFile.ORDER_PHP),
                    generateOrderItemData(item));
		} catch (Exception ex) {
			Log.e(TAG, "order - ", ex);
			throw ex;
		}
		String response = processResponse(lastResponse);
		// Prefix match: "OK" or "OK 42" both give OK, while anything else, including an empty
		// reply, gives FAILED.
		if (response.startsWith(RESPONSE_OK))
			return HttpResponseType.OK;
		else
			return HttpResponseType.FAILED;
	}

	/**
	 * Felhasználó regisztráció
	 * 
	 * @param user
	 * @throws IOException
	 * @throws RemoteSiteNotAvailableException
	 */
	public final HttpResponseType register(RegUser user) throws IOException,
			RemoteSiteNotAvailableException {
		send(LinkFactory.INSTANCE.getLink(PhpFile.REGISTER_PHP),
				generateRegUserData(user));
		String resp = processResponse(lastResponse);

		HttpResponseType status = HttpResponseType.FAILED;
		// A reply starting with "OK" maps to OK and one starting with "ALREADY_EXISTS" maps to
		// ALREADY_REGISTERED; every other reply stays FAILED.
		if (resp.startsWith(HttpResponseType.OK.name())) {
			status = HttpResponseType.OK;
		} else if (resp.startsWith("ALREADY_EXISTS")) {
			status = HttpResponseType.ALREADY_REGISTERED;
		}

		return status;
	}

	/**
	 * Felhasználó adatok frissítése
	 * 
	 * @param user
	 * @throws IOException
	 * @throws RemoteSiteNotAvailableException
	 */
	public final HttpResponseType updateRegUser(RegUser user)
			throws IOException, RemoteSiteNotAvailableException {
		send(LinkFactory.INSTANCE.getLink(PhpFile.UPDATE_USER_PHP),
				generateRegUserData(user));
		String resp = processResponse(lastResponse);

		HttpResponseType status = HttpResponseType.FAILED;
		// Same scheme as register, except that a reply starting with "SQL error!" maps to
		// SQL_ERROR.
		if (resp.startsWith(HttpResponseType.OK.name())) {
			status = HttpResponseType.OK;
		} else if (resp.startsWith("SQL error!")) {
			status = HttpResponseType.SQL_ERROR;
		}
		return status;
	}

	/**
	 * Verzióellenőrzés, a szervertől lekérdezzük, hogy a kliens verzió támogatott-e.
	 *
	 * @param version
	 * @throws IOException
	 * @throws RemoteSiteNotAvailableException
	 */
	public final boolean checkVersion(int version) throws IOException, RemoteSiteNotAvailableException {
		boolean supported;

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair(HTTP_POST_CLIENT_VERSION, String.valueOf(version)));

		send(LinkFactory.INSTANCE.getLink(PhpFile.GET_VERSION_PHP),
				data);

		String resp = processResponse(lastResponse);
		// Unlike the other calls, this one uses exact equality on the trimmed reply, so "OK;" is
		// not accepted; any reply other than OK or NOT_SUPPORTED throws
		// RemoteSiteNotAvailableException without a message.
		if (resp.equals(RESPONSE_OK)) {
			Log.i(TAG, "checkVersion - version is OK");
			supported = true;
		} else if (resp.equals("NOT_SUPPORTED")) {
			Log.i(TAG, "checkVersion - version not supported");
			supported = false;
		} else {
			throw new RemoteSiteNotAvailableException();
		}
		return supported;
	}

	/**
	 * Adatbázisból usert importál az androidos klikensbe
	 * 
	 * @return {@link hu.jaldarix.pizzaapp.connection.ImportUserStatus}
	 * @throws java.io.IOException
	 * @throws hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException
	 */
	public final ImportUserStatus importUser(String email) throws IOException, RemoteSiteNotAvailableException {
		// The status stays FAILED only for an empty reply, because every non-empty reply sets
		// another type below.
		ImportUserStatus status = new ImportUserStatus();
		status.setEmail(email);
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		try {
			data.add(new BasicNameValuePair(HTTP_POST_EMAIL, email));
		} catch (NullPointerException ex) {
			Log.w(TAG, "importUser - ", ex);
		}
		send(LinkFactory.INSTANCE.getLink(PhpFile.GET_USER_PHP), data);
		String resp = processResponse(lastResponse);
		if (resp != null && resp.length() > 0) {
			if (resp.startsWith(RESPONSE_OK)) {
				status.setHttpResponseType(HttpResponseType.OK);
				// The reply "OK;x@y;First;Last;0612;4025;City;Main 1" splits into eight parts with
				// "OK" at index 0, in line with the REGUSER indexes.
				String[] arr = resp.split(";");
				RegUser regUser = parseRegUser(arr);
				status.setRegUser(regUser);
			} else if (resp.startsWith(RESPONSE_NOT_EXISTS)) {
				status.setHttpResponseType(HttpResponseType.USER_NOT_FOUND);
			} else {
				status.setHttpResponseType(HttpResponseType.UNKNOWN_ERROR);
			}
		}
		return status;
	}

	/**
	 * Builds a RegUser from the split reply and checks the bounds of each index, so a short reply
	 * still yields a user. Missing fields become "", the zipcode becomes DEFAULT_ZIPCODE and the
	 * city gets a fixed default name; only the email is left unset when absent. String.split drops
	 * trailing empty parts, so "OK;e;f;;" has length 3 and the last name falls back to "".
	 */
	private RegUser parseRegUser(String[] arr) {
		User user = new User();
		if (arr.length > REGUSER_EMAIL_ARRAY_INDEX
				&& arr[REGUSER_EMAIL_ARRAY_INDEX] != null) {
			user.setEmail(arr[REGUSER_EMAIL_ARRAY_INDEX]);
		}
		if (arr.length > REGUSER_FIRST_NAME_ARRAY_INDEX
				&& arr[REGUSER_FIRST_NAME_ARRAY_INDEX] != null) {
			user.setFirstName(arr[REGUSER_FIRST_NAME_ARRAY_INDEX]);
		} else {
			user.setFirstName("");
		}
		if (arr.length > REGUSER_LAST_NAME_ARRAY_INDEX
				&& arr[REGUSER_LAST_NAME_ARRAY_INDEX] != null) {
			user.setLastName(arr[REGUSER_LAST_NAME_ARRAY_INDEX]);
		} else {
			user.setLastName("");
		}
		if (arr.length > REGUSER_PHONE_NUMBER_ARRAY_INDEX
				&& arr[REGUSER_PHONE_NUMBER_ARRAY_INDEX] != null) {
			user.setPhone(arr[REGUSER_PHONE_NUMBER_ARRAY_INDEX]);
		} else {
			user.setPhone("");
		}
		Address address = new Address();
		if (arr.length > REGUSER_ZIPCODE_ARRAY_INDEX
				&& arr[REGUSER_ZIPCODE_ARRAY_INDEX] != null) {
			// A non-numeric zipcode such as "40A" is logged and replaced by DEFAULT_ZIPCODE (-1),
			// so the import still completes.
			try {
				address.getCity().setZipcode(
						Integer.valueOf(arr[REGUSER_ZIPCODE_ARRAY_INDEX]));
			} catch (NumberFormatException ex) {
				Log.w(TAG, "parseRegUser - ", ex);
				address.getCity().setZipcode(DEFAULT_ZIPCODE);
			}
		} else {
			address.getCity().setZipcode(DEFAULT_ZIPCODE);
		}
		if (arr.length > REQUSER_CITY_ARRAY_INDEX
				&& arr[REQUSER_CITY_ARRAY_INDEX] != null) {
			address.getCity().setName(arr[REQUSER_CITY_ARRAY_INDEX]);
		} else {
			address.getCity().setName("Debrecen");
		}
		if (arr.length > REGUSER_ADDRESS_ARRAY_INDEX
				&& arr[REGUSER_ADDRESS_ARRAY_INDEX] != null) {
			address.setAddress(arr[REGUSER_ADDRESS_ARRAY_INDEX]);
		} else {
			address.setAddress("");
		}
		RegUser reguser = new RegUser();
		reguser.setUser(user);
		reguser.setAddress(address);
		return reguser;
	}

	/***
	 * Ez a metódus lekérdezi és beállítja a marketek pillanatnyi állapotát
	 *
	 * @throws IOException
	 * @throws hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException
	 */
	public final MarketStatus checkTime() throws IOException, RemoteSiteNotAvailableException {
		// The link is built with EnvironmentMode.PRODUCTION passed explicitly, and a null list
		// means no form body is posted.
		send(LinkFactory.INSTANCE.getLink(PhpFile.GET_TIME_PHP, EnvironmentMode.PRODUCTION),
				null);
		String response = processResponse(lastResponse);
		final MarketStatus marketStatus;
		// Prefixes are checked in the order OPEN, CLOSE, SUSPENDED, UNKNOWN, and an unrecognised
		// reply also ends as UNKNOWN; the result is both stored in AppManager and returned.
		if (response.startsWith(MarketStatus.OPEN.name())) {
			marketStatus = MarketStatus.OPEN;
			AppManager.INSTANCE.setMarketStatus(MarketStatus.OPEN);
		} else if (response.startsWith(MarketStatus.CLOSE.name())) {
			marketStatus = MarketStatus.CLOSE;
			AppManager.INSTANCE.setMarketStatus(MarketStatus.CLOSE);
		} else if(response.startsWith(MarketStatus.SUSPENDED.name())) {
			marketStatus = MarketStatus.SUSPENDED;
			AppManager.INSTANCE.setMarketStatus(MarketStatus.SUSPENDED);
		} else if(response.startsWith(MarketStatus.UNKNOWN.name())) {
			marketStatus = MarketStatus.UNKNOWN;
			AppManager.INSTANCE.setMarketStatus(MarketStatus.UNKNOWN);
		} else {
			marketStatus = MarketStatus.UNKNOWN;
			AppManager.INSTANCE.setMarketStatus(MarketStatus.UNKNOWN);
		}

		return marketStatus;
	}

    /**
     * Kiolvassa a szerverről a nyereseket!!
     * @throws IOException
     * @throws RemoteSiteNotAvailableException
     */
	public final List<String> getWinners() throws IOException,
			RemoteSiteNotAvailableException {
		send(LinkFactory.INSTANCE.getLink(PhpFile.GET_WINNER_PHP, EnvironmentMode.PRODUCTION),
                null);
		String response = processResponse(lastResponse);
		// The reply holds tab-separated records, each with at least two ';'-separated fields:
		// "A;B\tC;D" gives ["A - B", "C - D"]. An empty reply gives an empty list, which still
		// replaces the winners stored in AppManager.
		final StringTokenizer tokenizer = new StringTokenizer(response, "\t");

		List<String> winners = new ArrayList<String>();
		while (tokenizer.hasMoreElements()) {
			String winnerToken = tokenizer.nextToken();
			String[] winnerArray = winnerToken.split(";");
			winners.add(new StringBuilder(winnerArray[0])
					.append(" - ").append(winnerArray[1]).toString());
		}

		AppManager.INSTANCE.setWinners(winners);
		return winners;
	}

	/**
	 * Visszaad egy listát a termékekből
	 * 
	 * @throws IOException
	 * @throws RemoteSiteNotAvailableException
	 */
	public final List<Product> getActionList() throws IOException, RemoteSiteNotAvailableException {
		List<Product> list = new ArrayList<Product>();
		send(LinkFactory.INSTANCE.getLink(PhpFile.ACTION_PHP, EnvironmentMode.PRODUCTION),
                null);
		String resp = processResponse(lastResponse);

		// Replies starting with "SQL" or NOT_EXISTS are only logged, and the method returns an
		// empty list instead of throwing.
		if (resp.startsWith("SQL") || resp.startsWith(RESPONSE_NOT_EXISTS)) {
			Log.w(TAG, "getActionList - response: " + resp);
		} else {
			// termékek feldolgozása
			StringTokenizer productGroupToken = new StringTokenizer(resp, "\t");
			// Each tab-separated record becomes one Product flagged as an action item, so
			// "7;Name;2;1290;a.png" gives id 7, category 2, price 1290 and no description.
			while (productGroupToken.hasMoreElements()) {
				String group = productGroupToken.nextToken();
				String[] arr = group.split(";");
				Product prod = parseArrayToProducts(arr);
				prod.setAction(true);
				list.add(prod);
			}
		}

		return list;
	}

	/**
	 * Expects at least five ';' fields (id, name, category id, price, image path) and an optional
	 * sixth description. A non-numeric id, category or price throws the unchecked
	 * NumberFormatException, which reaches the caller of getActionList.
	 */
	private Product parseArrayToProducts(String[] arr) {
		Product p = new Product();
		p.setId(Integer.parseInt(arr[0]));
		p.setName(arr[1]);
		p.setCategoryId(Integer.parseInt(arr[2]));
		p.setPrice(Integer.parseInt(arr[3]));
		p.setImagePath(arr[4]);
		if (arr.length > 5) {
			p.setDescription(arr[5]);
		}
		return p;
	}

	/**
	 * HTTP POST KÜLDÉS!
	 * 
	 * @param url
	 * @param list
	 * @throws IOException
	 */
	private void send(String url, ArrayList<NameValuePair> list)
			throws IOException {
		// The form entity, URL-encoded as UTF-8, is attached only for a non-null, non-empty list,
		// so checkTime, getWinners and getActionList send a body-less POST. The reply is kept in
		// lastResponse for the caller to pass on to processResponse.
		HttpPost httpPost = new HttpPost(url);
		if (list != null && list.size() > 0) {
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(list, "UTF-8");
			httpPost.setEntity(urlEncodedFormEntity);
		}
		try {
			lastResponse = httpClient.execute(httpPost);
		} catch (IOException ex) {
			Log.e(TAG, "send - ", ex);
			throw ex;
		}
	}

}
