/*
 * Binds each Product in a list to a row of the product list layout, showing name, price with a
 * currency label, an optional description and a small image read from the app's files directory.
 * getView inflates a row only when no recycled one is given, caches its child views in an
 * ActionListItemHolder stored as the row's tag, and on reuse takes that holder back, so only the
 * per-position values are rewritten. The image file name comes from
 * ViewUtils.generateImageFileName under ActionManager.LOCAL_ACTION_IMAGES_PATH, and loadImage
 * decodes it or leaves the picture blank.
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

import hu.jaldarix.pizzaapp.application.ActionManager;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ActionListAdapter extends ArrayAdapter<Product> {

	/**
	 * Log tag for the warnings written by loadImage when an image file can't be read.
	 */
	public static final String TAG = "ActionListAdapter";
	
	/**
	 * The same list handed to ArrayAdapter; getView indexes it directly, so a position must be
	 * below its size.
	 */
	private final List<Product> products;
	private final Context context;
	/**
	 * Holder of the row being bound right now; each getView call overwrites it, so its value only
	 * means something within that call.
	 */
	private ActionListItemHolder actionListItemHolder; 
	
	public ActionListAdapter(Context context, int textViewResourceId, List<Product> products) {
		super(context, textViewResourceId, products);
		this.products = products;
		this.context = context;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The product is read before any view work, so an out-of-range position throws here.
		Product product = products.get(position);
        // A null convertView means there is no recycled row; inflating with the parent but
        // attachToRoot false gives the row the parent's layout params without adding it to the
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_products, parent, false);
            
            // Set the font
            Typeface font = Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_name));
            
            // The font is applied only when the row is created; a recycled row keeps its
            // typefaces, which is why the tag branch below doesn't set them again. The image view
            // takes no font.
            actionListItemHolder = new ActionListItemHolder();
            actionListItemHolder.nameTextView = (TextView) convertView.findViewById(R.id.productListViewProductNameTextView);
            actionListItemHolder.nameTextView.setTypeface(font);
            
            actionListItemHolder.priceTextView = (TextView) convertView.findViewById(R.id.productListViewProductPriceTextView);
            actionListItemHolder.priceTextView.setTypeface(font);
            
            actionListItemHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.productListViewProductDescriptionTextView);
            actionListItemHolder.descriptionTextView.setTypeface(font);
            
            actionListItemHolder.productImageView = (ImageView) convertView.findViewById(R.id.productListViewProductImageView);   
            
            actionListItemHolder.selectTextView = (TextView) convertView.findViewById(R.id.productListViewSelectTextView);
            actionListItemHolder.selectTextView.setTypeface(font);
            
            // The tag carries the holder so that a recycled row can skip every findViewById call;
            // the cast below needs rows that were inflated here.
            convertView.setTag(actionListItemHolder);
        }
        else {
        	// Reuse path: the views cached at inflation are bound to the new position's product.
        	actionListItemHolder = (ActionListItemHolder) convertView.getTag();
        }
        
        actionListItemHolder.nameTextView.setText(product.getName());
        // Price text is the product price, a space, then the currency string resource, so a price
        // of 1290 shows as "1290 " followed by that label.
        actionListItemHolder.priceTextView.setText(String.valueOf(product.getPrice()) + " " + context.getText(R.string.textview_huf));
        // The description is shown only when it differs from the one-character "\0" string.
        // Otherwise the description view is cleared.
        if (!product.getDescription().equals("\0"))
        	actionListItemHolder.descriptionTextView.setText(product.getDescription());
        else
        	actionListItemHolder.descriptionTextView.setText("");
        
        // For id 42 the path is filesDir + "//action_images/42s110c0.00i.jpg", the name ActionManager
        // stores it under. The repeated slash resolves like a single one.
        String destPath = context.getFilesDir().getPath() + '/' +  ActionManager.LOCAL_ACTION_IMAGES_PATH;
        // The leading slash separates the directory from the file name built from the product id,
        // the small image size and 0.
        String destFile = "/" + ViewUtils.generateImageFileName(product.getId(), AppManager.SMALL_PRODUCT_IMAGE_SIZE, 0);
        
        String miniatureImagePath = destPath + destFile;
        // The image is reloaded on every bind, on the calling thread.
        loadImage(convertView, actionListItemHolder.productImageView, miniatureImagePath);
        
        return convertView;
	}

	/**
	 * A missing file throws FileNotFoundException, which is an IOException here, so it is only
	 * logged. A null decode result, like a missing file, leaves the image view empty.
	 */
	private void loadImage(View convertView, ImageView productImageView, String miniatureImagePath) {
		// Clearing first keeps a recycled row from showing the previous product's picture when
		// this load fails.
		productImageView.setImageDrawable(null);
		try {
			Bitmap bitmap = IOUtils.getBitmapFromInputStream(new FileInputStream(miniatureImagePath));			
            if (bitmap != null) {
            	productImageView.setImageBitmap(bitmap);
            }

		} catch (IOException e) {
			Log.w(TAG, "loadImage - " + miniatureImagePath, e);
		}
	}	
	
	/**
	 * Cached child views of one inflated row, filled once and reused for every later position the
	 * row shows.
	 */
	static class ActionListItemHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView descriptionTextView;
        ImageView productImageView;
        TextView  selectTextView;
    }
	
}
