/*
 * Binds each Product to a row of the product list layout, showing name, price with a currency
 * label, an optional description and a small image from the app's files directory. getView
 * inflates a row only when none is recycled, caches its child views in a ProductListItemHolder
 * kept as the row's tag, and on reuse rebinds through that holder. The image name is built from
 * the product id and AppManager.SMALL_PRODUCT_IMAGE_SIZE, placed under
 * ViewUtils.IMAGE_PRODUCT_PATH and a folder named for that size, and loadDataImage resolves it
 * against the files directory.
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
import android.widget.TextView;

import com.reindeermobile.pizzaapplib.utils.IOUtils;

import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

	/**
	 * Log tag for warnings written when an image file can't be read.
	 */
	public static final String TAG = "ProductListAdapter";
	
	private final List<Product> productList;
	/**
	 * Used for the inflater, the font asset, the currency text and the files directory.
	 */
	private final Context context;
	/**
	 * Holder of the row being bound right now; each getView call overwrites it.
	 */
	private ProductListItemHolder productListItemHolder; 
	
	public ProductListAdapter(Context context, int textViewResourceId, List<Product> productList) {
		super(context, textViewResourceId, productList);
		this.context = context;
		this.productList = productList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product product = productList.get(position);
        // A null convertView means no recycled row; attachToRoot false applies the parent's layout
        // params without adding the row to it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_products, parent, false);
            
            // Set the font
            Typeface font = Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_name));
            
            // Fonts are set only at creation; recycled rows keep them, so the tag branch does not
            // set them again.
            productListItemHolder = new ProductListItemHolder();
            productListItemHolder.nameTextView = (TextView) convertView.findViewById(R.id.productListViewProductNameTextView);
            productListItemHolder.nameTextView.setTypeface(font);
            
            productListItemHolder.priceTextView = (TextView) convertView.findViewById(R.id.productListViewProductPriceTextView);
            productListItemHolder.priceTextView.setTypeface(font);
            
            productListItemHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.productListViewProductDescriptionTextView);
            productListItemHolder.descriptionTextView.setTypeface(font);
            
            productListItemHolder.productImageView = (ImageView) convertView.findViewById(R.id.productListViewProductImageView);   
            
            productListItemHolder.selectTextView = (TextView) convertView.findViewById(R.id.productListViewSelectTextView);
            productListItemHolder.selectTextView.setTypeface(font);
            
            // Storing the holder lets recycled rows skip every findViewById call; the cast below
            // needs rows inflated here.
            convertView.setTag(productListItemHolder);
        }
        else {
        	productListItemHolder = (ProductListItemHolder) convertView.getTag();
        }
        
        productListItemHolder.nameTextView.setText(product.getName());
        // Price text is the product price, a space and the currency string resource, so 1290 shows
        // as "1290 " followed by that label.
        productListItemHolder.priceTextView.setText(String.valueOf(product.getPrice()) + " " + context.getText(R.string.textview_huf));
        // A description equal to the one-character "\0" string is not shown, and the view is
        // cleared.
        if (!product.getDescription().equals("\0"))
        	productListItemHolder.descriptionTextView.setText(product.getDescription());
        else
        	productListItemHolder.descriptionTextView.setText("");
        
        // For id 42 the name is "42s", then the small size value, then "c0.00i.jpg".
        StringBuilder miniatureImageNameStringBuilder = new StringBuilder()
													.append(product.getId())
													.append('s')
													.append(AppManager.SMALL_PRODUCT_IMAGE_SIZE)
													.append('c')
													.append(0)
													.append(".00i")
													.append(".jpg");
        // A relative path made of the product image folder, a folder named after the small size,
        // and the file name; it only becomes absolute in loadDataImage.
        String miniatureImagePath = ViewUtils.IMAGE_PRODUCT_PATH + '/' + AppManager.SMALL_PRODUCT_IMAGE_SIZE + '/' +  miniatureImageNameStringBuilder.toString();
        // The image is reloaded on every bind, on the calling thread.
        loadDataImage(convertView, productListItemHolder.productImageView, miniatureImagePath);
        
        return convertView;
	}

	private void loadDataImage(View convertView, ImageView productImageView, String miniatureImagePath) {
		// Cleared first so a recycled row never keeps the previous product's picture when loading
		// fails.
		productImageView.setImageDrawable(null);
		try {
			// The relative path is resolved against the files directory. A missing file is logged
			// as an IOException, and a null decode leaves the image view empty.
			Bitmap bitmap = IOUtils.getBitmapFromInputStream(new FileInputStream(new File(context.getFilesDir() + "/" + miniatureImagePath)));
            if (bitmap != null) {
            	productImageView.setImageBitmap(bitmap);
            }

		} catch (IOException e) {
			// The warning includes the relative path that failed.
			Log.w(TAG, "loadAssetsImage - " + miniatureImagePath, e);
		}
	}	
	
	/**
	 * Cached child views of one inflated row, filled once and reused for every later position that
	 * row shows.
	 */
	static class ProductListItemHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView descriptionTextView;
        ImageView productImageView;
        TextView  selectTextView;
    }
}
