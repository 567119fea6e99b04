package hu.jaldarix.pizzaapp.application;

import android.util.SparseBooleanArray;

import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.Topping;

import java.util.ArrayList;
import java.util.List;

/**
 * Pair with product and toppings.
 * This class act as an new datatype which represents a list item in the basket.
 * 
 */
public class BasketItem {
	/** Application TAG */
	public static final String TAG = BasketItem.class.getSimpleName();

	/** Product item into basket */
	private Product product;
	/** Product quantity into basket */
	private int quantity;
	/** Product's topping list into basket */
	private List<Topping> toppings;
	/** Product's topping boolean list into basket */
	private SparseBooleanArray toppingCheckedStatus;

	/** Product is an action item or not */
	private boolean action;
	
	/**
	 * A new item starts with quantity 1, an empty topping list and checked status, and the action
	 * flag off.
	 */
	public BasketItem(Product product) {
		setProduct(product);
		setQuantity(1);
		setToppings(new ArrayList<Topping>());
		setToppingCheckedStatus(new SparseBooleanArray());
	}

	/**
	 * @return the concatenated form of the topping names
	 */
	public final String getToppingString() {
		// Names are joined by ", " with no trailing separator. For example, Ham and Corn give
		// "Ham, Corn". An empty list gives an empty string.
		StringBuilder toppingStringBuilder = new StringBuilder();
		for (int i = 0; i < toppings.size(); i++) {
			toppingStringBuilder = toppingStringBuilder.append(toppings.get(i)
					.getName());
			if (i + 1 < toppings.size()) {
				toppingStringBuilder = toppingStringBuilder.append(", ");
			}
		}
		return toppingStringBuilder.toString();
	}

	/** @return the concatenated form of the topping ids */
	public final String getToppingIds() {
		// Ids are joined by ',' without spaces, so 3 and 7 give "3,7". BasketManager builds order
		// strings from this.
		StringBuilder toppingStringBuilder = new StringBuilder();
		for (int i = 0; i < toppings.size(); i++) {
			toppingStringBuilder = toppingStringBuilder.append(toppings.get(i)
					.getId());
			if (i + 1 < toppings.size()) {
				toppingStringBuilder = toppingStringBuilder.append(',');
			}
		}
		return toppingStringBuilder.toString();
	}

	/**
	 * Price is (product price plus topping prices) times quantity, and toppings are not counted
	 * for iWish products. For example, (1500 + 200 + 300) × 2 = 4000.
	 */
	public final int getFinalPrice() {
		int toppingsPrice = 0;
		// iWish premier has no topping
		if (!product.isiWish()) {
			for (Topping topping : getToppings()) {
				toppingsPrice += topping.getPrice();
			}
		}
		return (getProduct().getPrice() + toppingsPrice) * quantity;
	}

	public final void plusOne() {
		quantity += 1;
	}

	/**
	 * Decrement the quantity of the product in the basket item
	 * 
	 * @return true, if the quantity was decremented, false if it is already
	 *         at its minimum
	 */
	public final boolean minusOne() {
		// minusOne never takes the quantity below 1.
		if (quantity > 1) {
			quantity -= 1;
			return true;
		}
		return false;
	}

	public final Product getProduct() {
		return product;
	}

	public final void setProduct(Product product) {
		this.product = product;
	}

	public final int getQuantity() {
		return quantity;
	}

	public final void setQuantity(int quantity) {
		// The assert runs only when assertions are enabled. Otherwise any value, including 0 or a
		// negative one, is stored.
		assert quantity >= 1;
		this.quantity = quantity;
	}

	public boolean isAction() {
		return action;
	}

	public void setAction(boolean action) {
		this.action = action;
	}

	public final List<Topping> getToppings() {
		return toppings;
	}

	public final void setToppings(List<Topping> toppings) {
		assert toppings != null;
		this.toppings = toppings;
	}

	public final SparseBooleanArray getToppingCheckedStatus() {
		return toppingCheckedStatus;
	}

	public final void setToppingCheckedStatus(
			SparseBooleanArray toppingCheckedStatus) {
		assert toppingCheckedStatus != null;
		this.toppingCheckedStatus = toppingCheckedStatus;
	}

	/**
	 * Identity uses product and toppings only, and List.equals also compares topping order.
	 * Quantity, checked status and the action flag are ignored, so BasketManager.add treats such
	 * items as the same.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((product == null) ? 0 : product.hashCode());
		result = prime * result
				+ ((toppings == null) ? 0 : toppings.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof BasketItem)) {
			return false;
		}
		BasketItem other = (BasketItem) obj;
		if (product == null) {
			if (other.product != null) {
				return false;
			}
		} else if (!product.equals(other.product)) {
			return false;
		}
		if (toppings == null) {
			if (other.toppings != null) {
				return false;
			}
		} else if (!toppings.equals(other.toppings)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "BasketItem [product=" + product + ", quantity=" + quantity
				+ ", toppings=" + toppings + "]";
	}

}
