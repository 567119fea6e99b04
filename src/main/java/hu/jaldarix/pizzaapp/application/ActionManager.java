package hu.jaldarix.pizzaapp.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.reindeermobile.pizzaapplib.utils.IOUtils;

import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton that holds the action products keyed by product id, shared by the whole
 * application.
 */
public enum ActionManager {
	INSTANCE;

	/**
	 * Becomes true only after refreshActions has finished, and resetActions clears it again.
	 */
	private boolean actionsListed = false;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Product> actions = new HashMap<Integer, Product>();

	/** little action thumbnail images path */
	public static final String LOCAL_ACTION_IMAGES_PATH = "/action_images";
	
	/**
	 * @param actionId
	 * @return action by id from the manager
	 */
	public Product getActionById(int actionId) {
		// Returns null when no action with this id is stored.
		return actions.get(actionId);
	}

	public Map<Integer, Product> getActions() {
		// Returns the live map, so changes made by callers act on the manager's own state.
		return actions;
	}

	public boolean isActionsListed() {
		return actionsListed;
	}

	/**
	 * Builds list from the map value
	 * 
	 * @return list of actions
	 */
	public List<Product> listActions() {
		// This is a new list, so changing it leaves the manager alone. Its order follows HashMap
		// iteration, not the order in which products were added.
		List<Product> actionList = new ArrayList<Product>(actions.size());
		for (Product action : getActions().values()) {
			actionList.add(action);
		}
		return actionList;
	}

	/**
	 * Get the actions from the remote database and save it to the local file
	 * system too.
	 * 
	 * @param context
	 * @throws IOException
	 *             (to be parsed by the given AppManager instance)
	 * @throws RemoteSiteNotAvailableException
	 */
	public void refreshActions(Context context) throws IOException,
			RemoteSiteNotAvailableException {
		// download all action products with details
		PedroConnection pedroConnection = new PedroConnection();
		List<Product> remoteActions = pedroConnection.getActionList();
		// Images are downloaded before anything is stored. If one download throws, the map and the
		// listed flag stay as they were.
		for (Product remoteAction : remoteActions) {
			ActionManager.downloadActionProductImage(context,
					AppManager.SMALL_PRODUCT_IMAGE_SIZE, remoteAction.getId(),
					remoteAction.getImagePath());
			ActionManager.downloadActionProductImage(context,
					AppManager.BIG_PRODUCT_IMAGE_SIZE, remoteAction.getId(),
					remoteAction.getImagePath());
		}
		// This merges into the current map. Remote products overwrite entries with the same id,
		// and ids missing from the remote list are kept.
		setActions(remoteActions);

		actionsListed = true;
	}

	/**
	 * Removes all the items from the manager
	 */
	@SuppressLint("UseSparseArrays")
	public void resetActions() {
		actionsListed = false;
		actions = new HashMap<Integer, Product>();
	}

	/**
	 * Adds without clearing. When ids repeat, the later product wins.
	 */
	public void setActions(List<Product> actions) {
		for (Product prod : actions) {
			this.actions.put(prod.getId(), prod);
		}
	}

	/**
	 * Stores the given map by reference, so later changes to it show through here.
	 */
	public void setActions(Map<Integer, Product> actions) {
		this.actions = actions;
	}

	/**
	 * Load action product image
	 * 
	 * @param imageSize
	 *            the size of the image [pixel]
	 * 
	 */
	public static void downloadActionProductImage(Context context,
			int imageSize, int productId, String productImagePath)
			throws IOException {
		// Every occurrence of the IMAGE_SIZE token is replaced. For example, with the small size
		// the token becomes "110".
		String imageURL = productImagePath.replaceAll("IMAGE_SIZE",
				String.valueOf(imageSize));
		/*
		 * -----------------------------------------------------------------
		 * download the image from his URL and save it
		 */
		String destPath = context.getFilesDir().getPath() + "/"
				+ LOCAL_ACTION_IMAGES_PATH;
		File destPathFile = new File(destPath);
		if (!destPathFile.exists()) {
			// directory not exists so we need to create it
			destPathFile.mkdir();
		}

		// filename without path
		String destFile = "/"
				+ ViewUtils.generateImageFileName(productId, imageSize, 0);
		Log.d(IOUtils.TAG, "downloadActionProductImage - " + imageURL + " -> "
				+ destPath + destFile);

		// download image to input stream
		InputStream stream = IOUtils.downloadImageToInputStream(imageURL);
		// The file name depends only on product id and size. A repeated download for the same pair
		// overwrites the earlier file.
		IOUtils.streamCopy(stream, new FileOutputStream(destPath + destFile));
	}

}
