/*
 * Shows each Category as a row with its name and a miniature read from the files directory, scaled
 * to 80 dip tall. getView reuses convertView when given, sets the font and name, and builds the
 * image path from ViewUtils.IMAGE_CATEGORY_PATH and the category's image name. loadImage decodes
 * that file, scales it with its aspect ratio kept, and leaves the image view blank when the file
 * can't be read or decoded.
 */
package hu.jaldarix.pizzaapp.activity.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.reindeermobile.pizzaapplib.utils.IOUtils;

import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<Category> {
	
	public static final String TAG = "CategoryListAdapter";
	
	/**
	 * Read by position in getView; the constructor rejects null for it.
	 */
	private final List<Category> categoryList;	
	
    public CategoryListAdapter(Context context, int textViewResourceId, List<Category> categoryList) {
        super(context, textViewResourceId, categoryList);
        
        // The check runs after the super call, so a null list ends in IllegalArgumentException and
        // the adapter is not built.
        if (categoryList == null)
        	throw new IllegalArgumentException("category list is null!");
        
        this.categoryList = categoryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listview_category, null);
        }
           
        Category category = categoryList.get(position);
        if (view != null) {
        	// Set the font
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
        	
            TextView categoryNameTextView = (TextView)view.findViewById(R.id.categoryListviewTextView);
            if (categoryNameTextView != null) {
            	categoryNameTextView.setTypeface(font);
            	categoryNameTextView.setText(category.getName());
            }
            
            ImageView categoryMiniatureImageView = (ImageView)view.findViewById(R.id.categoryListviewMiniatureImageView);        
            if (categoryMiniatureImageView != null) {
    			// No separator is added between IMAGE_CATEGORY_PATH and the image name, so the
    			// name is appended right after that path.
    			String miniatureImagePath = getContext().getFilesDir() + "/" + ViewUtils.IMAGE_CATEGORY_PATH + category.getCategoryImageName();
    			loadImage(view, categoryMiniatureImageView, miniatureImagePath);
            }
        }
        return view;
    }

	private void loadImage(View convertView, ImageView categoryMiniatureImageView, String miniatureImagePath) {
		// Cleared first so that a failed load never leaves the previous category's picture in a
		// recycled row.
		categoryMiniatureImageView.setImageDrawable(null);
		try {
			Bitmap bitmap = IOUtils.getBitmapFromInputStream(new FileInputStream(miniatureImagePath));
            if (bitmap != null) {
            	int height = bitmap.getHeight();
            	int width = bitmap.getWidth();

            	int newHeight = ViewUtils.dipToPixel(getContext(), 80.0f);
            	
            	// One factor taken from the height scales both axes, keeping the aspect ratio: a
            	// 200x160 bitmap with newHeight 120 px gives 0.75 and a 150x120 result.
            	float scaleHeight = ((float) newHeight) / height; 
            	
            	Matrix matrix = new Matrix();
            	matrix.postScale(scaleHeight, scaleHeight);

            	// The last argument turns on filtering for smoother scaling.
            	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            	if (resizedBitmap != null)
            		categoryMiniatureImageView.setImageDrawable(new BitmapDrawable(resizedBitmap));
            }
            else {
            	// A null decode is logged, and the image view stays cleared.
            	Log.w(TAG, "Image is null!");
            }
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and the image view stays empty.
			Log.w(TAG, "loadAssetsImage - ", e);
		}
	}	
}
