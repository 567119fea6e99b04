package hu.jaldarix.pizzaapp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException;
import hu.jaldarix.rossita.R;

import java.io.IOException;
import java.util.List;

/**
 * Enum singleton for application-wide version, market and winner state. It also maps exceptions to
 * user-facing texts.
 */
public enum AppManager implements ExceptionResolver {
	INSTANCE;
	private static final String CURRENT_DATABASE_VERSION = "currentDatabaseVersion";
	/** The name of the sqlite database file. */
	public static final String DATABASE_NAME = "PizzaApp.sqlite";
	/** Application TAG */
	public static final String TAG = AppManager.class.getSimpleName();
	/** The name of the shared preference */
	public static final String SHARED_PREF = AppManager.class.getClass()
			.getPackage().getName();

	/** The image is scaled to this size */
	public static final int SMALL_PRODUCT_IMAGE_SIZE = 110;
	/** The product image size on detailed view */
	public static final int BIG_PRODUCT_IMAGE_SIZE = SMALL_PRODUCT_IMAGE_SIZE * 2 * 2;

	/** This value signs that new item is added into basket */
	public static final int ITEM_ADDED = 10;
	/** This value signs that order completed */
	public static final int ORDER_COMPLETED = ITEM_ADDED + 1;
	/** The version of the installed menu database; 0 until one is installed. */
	public static int currentDatabaseVersion = 0;
	/** The updated information status of the application on the market */
	private MarketStatus marketStatus;
	/** The name of the application in this mobile device. */
	private String localVersionName = "";
	/** The code of the application in this mobile device. */
	private int localVersionCode = -1;
	/** The code of the application in the remote market. */
	private int remoteVersionCode = -1;

	/** Winner persons email list */
	private List<String> winners;
	/** 'checkWinner' called or not */
	private boolean winnersListed = false;
	/**
	 * The status of the application on the market (true for latest, false for
	 * outdated)
	 */
	private boolean versionStatus = true;
	
	/**
	 * Each call resets the market status to UNKNOWN and reloads the database version from the
	 * shared preference.
	 */
	public void init(Context context) {
		setMarketStatus(MarketStatus.UNKNOWN);
		currentDatabaseVersion = checkCurrentDatabaseVersion(context);
	}

	/**
	 * Check the database version stored in the shared preference. If a
	 * version is stored the greater of it and the original value is used,
	 * otherwise 0.
	 * 
	 * @param context
	 */
	private int checkCurrentDatabaseVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		// Falls back to 0 when nothing is stored.
		int latestCurrentVersion = settings.getInt(CURRENT_DATABASE_VERSION, 0);
		// Only a positive stored value is compared with the current one. For example, stored 5 and
		// current 3 gives 5, while stored 0 gives 0 whatever the current value is.
		if (latestCurrentVersion > 0) {
			latestCurrentVersion = Math.max(latestCurrentVersion,
					currentDatabaseVersion);
		}
		return latestCurrentVersion;		
	}
	
	/**
	 * @param context
	 * @return true, if the network available otherwise false
	 */
	public boolean checkNetwork(Context context) {
		ConnectivityManager connec = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobil= connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// True when either wifi or mobile is both available and connected. A device without one
		// of them gets null for it.
		return (wifi != null && wifi.isAvailable() && wifi.isConnected())||
		(mobil != null && mobil.isAvailable() && mobil.isConnected());
	}
	
	/**
	 * Check if the given local application version code is the latest on the
	 * remote server.
	 * 
	 * @return true if the version is the latest otherwise false.
	 * @throws RemoteSiteNotAvailableException
	 *             if there's no response from the site
	 */
	public boolean checkVersion() throws RemoteSiteNotAvailableException {
		try {
			// Until updateVersionName has run, the local code sent here is -1.
			versionStatus = new PedroConnection()
					.checkVersion(getLocalVersionCode());
		} catch (IOException ioe) {
			versionStatus = true;
			Log.w(TAG, "checkVersion - e");
		}
		// The result is also kept for isVersionStatus.
		return versionStatus;
	}

	public void updateVersionName(Context context) {
		try {
			// Name and code come from the same package lookup. On NameNotFoundException the
			// failure is only logged and the earlier values stay.
			setLocalVersionName(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName);
			setLocalVersionCode(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.w(TAG, "updateVersionName - ", nnfe);
		}
	}

	/**
	 * If the exception is known resolve it and return with the resource text
	 * otherwise return with the unknown error text.
	 */
	@Override
	public String resolvException(Context context, Exception e) {
		// The unknown-error text is the default. The checks run in order and the first matching
		// type decides the text.
		String message = context.getText(R.string.dialog_message_unknown_error)
				.toString();
		if (e instanceof IOException) {
			message = context.getText(R.string.dialog_message_io_error)
					.toString();
		} else if (e instanceof RemoteSiteNotAvailableException) {
			message = context.getText(R.string.dialog_message_remote_error)
					.toString();
		} else {
			// Only exceptions with no matching text are logged.
			Log.w(TAG, "resolvException - Can't resolv exception message!", e);
		}
		return message;
	}

	/** @return the status of the mobile market against the pizzapp service */
	public MarketStatus getMarketStatus() {
		return marketStatus;
	}

	public void setMarketStatus(MarketStatus marketStatus) {
		Log.i(TAG, "setMarketStatus - " + marketStatus);
		this.marketStatus = marketStatus;
	}

	public List<String> getWinners() {
		return winners;
	}

	public void setWinners(List<String> winners) {
		this.winners = winners;
	}

	public boolean isWinnersListed() {
		return winnersListed;
	}

	public void setWinnersListed(boolean winnersListed) {
		this.winnersListed = winnersListed;
	}

	/** @return the compatible name of the application for the operation system */
	public String getLocalVersionName() {
		return localVersionName;
	}

	/**
	 * Set the name of the application in this mobile device.
	 * 
	 * @param version
	 *            the compatible appVersion name of the application for the
	 *            operation system
	 */
	public void setLocalVersionName(String version) {
		this.localVersionName = version;
	}

	public int getRemoteVersionCode() {
		return remoteVersionCode;
	}

	public void setRemoteVersionCode(int remoteAppVersionCode) {
		this.remoteVersionCode = remoteAppVersionCode;
	}

	public final int getLocalVersionCode() {
		return localVersionCode;
	}

	public final void setLocalVersionCode(int localAppVersionCode) {
		this.localVersionCode = localAppVersionCode;
	}

	public boolean isVersionStatus() {
		return versionStatus;
	}

	public void setVersionStatus(boolean aVersionStatus) {
		this.versionStatus = aVersionStatus;
	}

	/**
	 * Stores the given database version in the shared preference and sets it
	 * as the current one.
	 * 
	 * @param context
	 * @param newVersion
	 *            the new database version
	 */
	public void saveCurrentVersion(Context context, int newVersion) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The stored value is what checkCurrentDatabaseVersion reads at the next init.
		editor.putInt(CURRENT_DATABASE_VERSION, newVersion);
		editor.commit();
		currentDatabaseVersion = newVersion;
	}

}
