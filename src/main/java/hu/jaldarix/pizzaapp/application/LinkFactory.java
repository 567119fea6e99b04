package hu.jaldarix.pizzaapp.application;

import android.content.Context;

import hu.jaldarix.rossita.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds PHP file links - singleton.
 */
public enum LinkFactory {
	/**
	 * init must run before getLink. Until then the domain array and path prefixes are null.
	 */
	INSTANCE;
	
	/** extension of php access files */
	public static final String PHP_EXTENSION = ".php";
	
	
	/** Maps {@link PhpFile} content with real PHP file names. */
	private final Map<PhpFile, String> phpFileLinksMap = new HashMap<PhpFile, String>();

	/**
	 * The current running environment set. This setting determines which
	 * server's php files are used.
	 */
	private EnvironmentMode environmentMode;

	/** Path of the regular php folder (on the server). */
	private String phpPathPrefix;
	
	/** Path of the test php folder (on the server). */
	private String phpPathTestPrefix;
	
	/**
	 * Domain storage. Not a simple enum because the related content
	 * comes from the resources but in the same order as
	 * defined in the {@link EnvironmentMode} enumeration:
	 * 	0 - {@link EnvironmentMode#PRODUCTION}
	 * 	1 - {@link EnvironmentMode#TEST}
	 */
	private String[] domainLinks;
	
	/** Context for resources access */
	private Context context;

	/** Added to the generated PHP file links to access the test data */
	private String phpFilenameTestPostfix;
	/** Prefix of the file related actual version code on the market */
	private String phpFilenameVersionCodePostfix;

	/**
	 * Each PhpFile needs an entry here. A missing one puts the text "null" into its link in place
	 * of a file name.
	 */
	private LinkFactory() {
		phpFileLinksMap.put(PhpFile.ACTION_PHP,
				"androidAction");
		phpFileLinksMap.put(PhpFile.GET_TIME_PHP,
				"androidGetTime");
		phpFileLinksMap.put(PhpFile.GET_USER_PHP,
				"androidGetUser");
		phpFileLinksMap.put(PhpFile.GET_VERSION_PHP,
				"androidVersionSS");
		phpFileLinksMap.put(PhpFile.GET_WINNER_PHP,
				"androidGetWinner");
		phpFileLinksMap.put(PhpFile.ORDER_PHP,
				"androidOrder");
		phpFileLinksMap.put(PhpFile.REGISTER_PHP,
				"androidRegister");
		phpFileLinksMap.put(PhpFile.UPDATE_USER_PHP,
				"androidUpdateUser");
		phpFileLinksMap.put(PhpFile.CHECK_REMOTE_DATABASE_PHP,
				"androidCheckDatabase");
	}

	/**
	 * The context is set before getContext is used below. A null mode or context throws
	 * NullPointerException.
	 */
	public void init(Context context, EnvironmentMode environmentMode) {
		setEnvironmentMode(environmentMode);
		setContext(context);
		setPhpFilenameTestPostfix(getContext().getText(R.string.php_filename_test_postfix)
				.toString());
		setPhpFilenameVersionCodePostfix(getContext().getText(R.string.php_filename_version_code_prefix).toString());		
		setPhpPathPrefix(getContext().getText(R.string.php_path).toString());
		this.setPhpPathTestPrefix(getContext().getText(R.string.php_path_test_prefix)
				.toString());
		// The array order must follow EnvironmentMode.getMode: production at 0, test at 1.
		this.domainLinks = new String[] {
				context.getText(R.string.domain_production).toString(),
				context.getText(R.string.domain_test).toString() };
	}

	private String getDomain(EnvironmentMode aEnvironmentMode) {
		return domainLinks[aEnvironmentMode.getMode()];
	}

	/**
	 * @param php
	 *            the name of the given php file
	 * @return the complete site link by the used environment mode.
	 */
	public String getLink(PhpFile php) {
		return getLink(php, this.getEnvironmentMode());
	}

	/**
	 * Returns with the site link by the given environment mode.
	 * 
	 * @param php
	 *            the name of the given php file
	 * @param aEnvironmentMode
	 * @return the complete site link by the given environment mode
	 */
	public String getLink(PhpFile php, EnvironmentMode aEnvironmentMode) {
		// Link shape is domain + [test prefix] + path + "/" + file name + [test postfix] + ".php".
		// For example, in production ACTION_PHP gives domain + path + "/androidAction.php".
		StringBuilder sb = new StringBuilder(getDomain(aEnvironmentMode));
		
		if (aEnvironmentMode == EnvironmentMode.TEST) {
			// test or regular folder prefix
			sb = sb.append(getPhpPathTestPrefix());
		}
		sb = sb.append(getPhpPathPrefix()).append('/');
		
		// setup file name
		String phpFileLink = getPhpFileLinksMap().get(php);
		sb = sb.append(phpFileLink);
		
		if (aEnvironmentMode == EnvironmentMode.TEST) {
			sb = sb.append(getPhpFilenameTestPostfix());
		}
		sb = sb.append(PHP_EXTENSION);
		
		return sb.toString();
	}

	private EnvironmentMode getEnvironmentMode() {
		return environmentMode;
	}

	public void setEnvironmentMode(EnvironmentMode aEnvironmentMode) {
		// Rejects null, so getLink can always pick a domain.
		if (aEnvironmentMode == null) {
			throw new NullPointerException();
		}
		this.environmentMode = aEnvironmentMode;
	}

	private String getPhpPathPrefix() {
		return phpPathPrefix;
	}
	
	private String getPhpPathTestPrefix() {
		return phpPathTestPrefix;
	}

	private Map<PhpFile, String> getPhpFileLinksMap() {
		return phpFileLinksMap;
	}

	public String getPhpFilenameVersionCodePostfix() {
		return phpFilenameVersionCodePostfix;
	}

	public void setPhpFilenameVersionCodePostfix(String versionCodePrefix) {
		this.phpFilenameVersionCodePostfix = versionCodePrefix;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		if (context == null) {
			throw new NullPointerException();
		}
		this.context = context;
	}

	public String getPhpFilenameTestPostfix() {
		return phpFilenameTestPostfix;
	}

	public void setPhpFilenameTestPostfix(String testPizzaPostfix) {
		this.phpFilenameTestPostfix = testPizzaPostfix;
	}

	public void setPhpPathPrefix(String phpPathPrefix) {
		this.phpPathPrefix = phpPathPrefix;
	}

	public void setPhpPathTestPrefix(String phpPathTestPrefix) {
		this.phpPathTestPrefix = phpPathTestPrefix;
	}

}
