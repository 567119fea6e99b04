/*
 * Lists the products of one category and opens the chosen product for the user to add. The
 * category id comes from the intent's CATEGORY_ID extra, and the favourite category id loads the
 * favourite products instead of a category's products. The list is loaded once in onCreate, and
 * onResume builds a fresh adapter from it. When the product screen returns ITEM_ADDED, this screen
 * passes the same result up and closes.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.activity.adaptor.ProductListAdapter;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.database.adaptors.CategoryDbAdaptor;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.ProductsDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.rossita.R;

import java.util.List;

public class ProductListActivity extends ListActivity implements View.OnClickListener {
	public static final String TAG = "ProductListActivity";
	private Category category;
	/**
	 * Stays 0 when the intent has no extras or no CATEGORY_ID key.
	 */
	private int categoryId = 0;
	private List<Product> productList;
	
	@Override
	public final void onClick(final View v) {
		if (v.getId() == R.id.listProductBackButton) {
			finish();
		} else {
			// Any other view is only logged, not rejected.
			Log.w(TAG, "onClick - unknown view");
		}
	}
	
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ITEM_ADDED from a child is passed on to this screen's caller before finishing, so
		// the whole chain of screens closes.
		if (resultCode == AppManager.ITEM_ADDED) {
			setResult(AppManager.ITEM_ADDED);
			finish();
		}
	}
	
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_product);
		processBundle();
		
		final CategoryDbAdaptor categoryDbAdaptor = DbAdaptorFactory.INSTANCE.getCategroyDbAdaptor();
		category = categoryDbAdaptor.find(categoryId);
		
		final ProductsDbAdaptor productsDbAdaptor = DbAdaptorFactory.INSTANCE.getProductsDbAdaptor();
		// The favourite category is a special id, so its products come from the favourites list
		// rather than by category id.
		if (category.getId() == ProductsDbAdaptor.FAVOURITE_CATEGORY_ID) {
			productList = productsDbAdaptor.listFavouriteProducts();
		} else {
			productList = productsDbAdaptor.listProductsByCategory(category.getId());
		}
				
		initLayout();
	}
	
	@Override
	protected final void onListItemClick(final ListView lv, final View v, final int position, final long id) {
		super.onListItemClick(lv, v, position, id);
		// The adapter is built from productList, so the clicked position indexes the same list.
		final int selectedProductId = productList.get(position).getId();
		// Rows whose product id is -1 or lower open nothing.
		if (selectedProductId > -1) {
			final Intent selectedProductIntent = new Intent(this, SelectedProductActivity.class);
			selectedProductIntent.putExtra(IntentParam.PRODUCT_ID, selectedProductId);
			// Passes -1 as BASKET_ITEM_INDEX. The ActivityIds request code ties the result back to
			// onActivityResult.
			selectedProductIntent.putExtra(IntentParam.BASKET_ITEM_INDEX, -1);
			startActivityForResult(selectedProductIntent, ActivityIds.SELECTED_PRODUCT_ACTIVITY.getValue());
		}
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		// Each resume builds a new adapter from the list loaded in onCreate, so the rows do not
		// change until the activity is created again.
		final ProductListAdapter productListAdapter = new ProductListAdapter(this, R.layout.listview_products, productList);
		setListAdapter(productListAdapter);
	}
	
	private void initLayout() {
		final Button backButton = (Button) findViewById(R.id.listProductBackButton);
		backButton.setOnClickListener(this);
		
		final TextView categroyTitleTextView = (TextView) findViewById(R.id.listProductTitleTextView);
		final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
		categroyTitleTextView.setTypeface(font);
		categroyTitleTextView.setText(category.getName());
	}
	
	private void processBundle() {
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(IntentParam.CATEGORY_ID)) {
					categoryId = bundle.getInt(IntentParam.CATEGORY_ID);
			}
		}
	}
}
