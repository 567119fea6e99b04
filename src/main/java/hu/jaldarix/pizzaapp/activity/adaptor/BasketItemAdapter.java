/*
 * Shows each BasketItem as a row with the product image, short name with category name, final
 * price, quantity and a topping line. getView reuses convertView when given, looks up the child
 * views on every call and fills them from the item, skipping a null item and any text view the
 * layout lacks. The image comes from ViewUtils.getImageByProduct at the small product size, and an
 * IOException there is only logged while the rest of the row is still filled.
 */
package hu.jaldarix.pizzaapp.activity.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketItem;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

import java.io.IOException;
import java.util.List;

public class BasketItemAdapter extends ArrayAdapter<BasketItem>{

	public static final String TAG = "BasketItemAdapter";
	
	/**
	 * Read by position in getView; a null entry is allowed and leaves the row's views untouched.
	 */
	private final List<BasketItem> basketItemList;
	
	/**
	 * Also passes a text view id to ArrayAdapter; the getView below binds its own views and
	 * doesn't use that id.
	 */
	public BasketItemAdapter(Context context, int resource, int textViewResourceId, List<BasketItem> basketItemList) {
		super(context, resource, textViewResourceId, basketItemList);	
		this.basketItemList = basketItemList;
	}
	
	public BasketItemAdapter(Context context, int resource, List<BasketItem> basketItemList) {
		super(context, resource, basketItemList);
		this.basketItemList = basketItemList;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if(view == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.listview_basket_item, null);
		}
		
		// Set the font
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
		
		BasketItem basketItem = basketItemList.get(position);
		// For a null item the row is returned as inflated or recycled, so a recycled row keeps its
		// earlier content.
		if (basketItem != null) {
			
			TextView orderProductNameTextView = (TextView) view.findViewById(R.id.basketItemProductNameTextView);
			TextView orderProductPrice = (TextView) view.findViewById(R.id.basketItemPriceTextView);
			TextView orderQuantity = (TextView) view.findViewById(R.id.basketItemQuantityTextView);
			TextView editTextView = (TextView) view.findViewById(R.id.basketItemEditTextView);
			TextView toppingListTextView = (TextView)view.findViewById(R.id.basketItemToppingTextView);
			ImageView orderImageView = (ImageView) view.findViewById(R.id.basketItemImageView);
			
			try {
				// Unlike the text views, the image view is not null-checked, so the layout must
				// contain it.
				Bitmap itemImage = ViewUtils.getImageByProduct(getContext(), basketItem.getProduct().getId(), AppManager.SMALL_PRODUCT_IMAGE_SIZE);
				orderImageView.setImageBitmap(itemImage);
				// The 110 dip square size is set only after the bitmap loads; when loading throws,
				// the view keeps whatever size it had.
				orderImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dipToPixel(getContext(), 110.0f), ViewUtils.dipToPixel(getContext(), 110.0f)));
			} catch (IOException e) {
				Log.w(TAG, "getView - ", e);
			}
			
			if (orderProductNameTextView != null) {
				orderProductNameTextView.setTypeface(font);
				orderProductNameTextView.setText(basketItem.getProduct().getShortName() + " " + basketItem.getProduct().getCategoryName());
			}
			if (orderProductPrice != null) {
				orderProductPrice.setTypeface(font);
				// Shows the item's final price rather than the product price, followed by the
				// currency label.
				orderProductPrice.setText(String.valueOf(basketItem.getFinalPrice()) + " " + view.getContext().getText(R.string.textview_huf));
			}
			if (orderQuantity != null) {
				orderQuantity.setTypeface(font);
				// Quantity is followed by a space and the quantity label resource.
				orderQuantity.setText(basketItem.getQuantity() + " " + getContext().getText(R.string.textview_quantity));
			}
			if (editTextView != null) {
				editTextView.setTypeface(font);
			}
			if (toppingListTextView != null) {
				toppingListTextView.setTypeface(font);
				// An empty topping string shows the "none" label after the topping prefix;
				// getToppingString() must not return null.
				if ( basketItem.getToppingString().length() > 0 ){
					toppingListTextView.setText(getContext().getText(R.string.textview_topping) + ": " + basketItem.getToppingString());
				} 
				else {
					toppingListTextView.setText(getContext().getText(R.string.textview_topping) + ": " + getContext().getText(R.string.textview_topping_none));
				}
			}
		}
		
		return view;
	}
}
