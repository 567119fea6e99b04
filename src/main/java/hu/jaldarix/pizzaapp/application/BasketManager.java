package hu.jaldarix.pizzaapp.application;

import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Basket singleton. Contains the basket items and can be reseted.
 * 
 */
public enum BasketManager {
	/**
	 * Enum singleton. The constructor calls reset, so the list is never null.
	 */
	INSTANCE;

	/** Application TAG. */
	public static final String TAG = BasketManager.class.getSimpleName();

	/** the items in the basket */
	private List<BasketItem> basketItems;

	// initializer of the INSTANCE... :)
	private BasketManager() {
		reset();
	}
	
	/** Initialize the basket */
	public final void reset() {
		Log.i(TAG,"reset - reset");
		basketItems = new ArrayList<BasketItem>();
	}

	public final BasketItem get(int idx) {
		assert idx >= 0;
		// The assert is only checked when assertions are enabled. An index out of range still
		// throws IndexOutOfBoundsException from the list.
		return basketItems.get(idx);
	}

	public final void remove(int idx) {
		assert idx >= 0;
		basketItems.remove(idx);
	}

	public final void update(int idx, BasketItem item) {
		assert idx >= 0 && item != null;
		basketItems.set(idx, item);
	}

	/**
	 * Add the given basket item and automatically search an existing
	 * item to prevent the duplication. If found an existing replace
	 * it otherwise put at the end of the list.
	 * 
	 * @param basketItem
	 */
	public final void add(BasketItem basketItem) {
		assert basketItem != null;
		boolean existing = false;
		for (int i=0; i < basketItems.size(); i++) {
			// An equal item is replaced, so its quantity becomes the new item's quantity and the
			// two are not summed.
			if (basketItems.get(i).equals(basketItem)) {
				// replace the existing item
				this.update(i, basketItem);
				existing=true;
				break;
			}
		}
		if (!existing) {
			basketItems.add(basketItem);
		}
	}

	public final List<BasketItem> getBasketItems() {
		// Returns the live list, so callers can change the basket through it.
		return basketItems;
	}

	/** @return the final price of the basket */
	public final int getFinalPrice() {
		int result = 0;
		for (BasketItem basketItem : this.getBasketItems()) {
			result += basketItem.getFinalPrice();
		}
		return result;
	}
	
	/**
	 * @return the overall quantity of the basket products (not the same as the size of the
	 * List implementation)
	 */
	public int getTotalQuantity() {
		int result = 0;
		for (BasketItem basketItem : this.getBasketItems()) {
			result += basketItem.getQuantity();
		}
		return result;
	}

	/**
	 * Builds {@link OrderItem} instance from the basket content.
	 */
	public OrderItem getOrderItem() {
		OrderItem orderItem = new OrderItem();
		// The total is sent as a string, and an empty basket gives "0".
		orderItem.setPrice(String.valueOf(this.getFinalPrice()));

		StringBuilder productStrBuilder = new StringBuilder();
		StringBuilder toppingsStrBuilder = new StringBuilder();
		// add products and their toppings, once per quantity
		for (int i = 0; i < this.getBasketItems().size(); i++) {
			BasketItem basketItem = this.getBasketItems().get(i);
			for (int j = 0; j < basketItem.getQuantity(); j++) {
				productStrBuilder = productStrBuilder.append(basketItem
						.getProduct().getId());
				toppingsStrBuilder = toppingsStrBuilder.append(basketItem
						.getToppingIds());
				if (j + 1 < basketItem.getQuantity()) {
					productStrBuilder = productStrBuilder.append(',');
					toppingsStrBuilder = toppingsStrBuilder.append(';');
				}
			}
			if (i + 1 < this.getBasketItems().size()) {
				productStrBuilder = productStrBuilder.append(',');
				toppingsStrBuilder = toppingsStrBuilder.append(';');
			}
		}
		orderItem.setProducts(productStrBuilder.toString());
		orderItem.setToppings(toppingsStrBuilder.toString());
		return orderItem;
	}
}
