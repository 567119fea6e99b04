/*
 * Converts density-independent sizes to pixels and loads product images from the app's private
 * files directory. getImageByProduct builds the file name with generateImageFileName and picks one
 * of two folders: the action-images folder when ActionManager knows the product id, otherwise a
 * per-size folder under the product image path. Loading errors reach the caller as IOException.
 */
package hu.jaldarix.pizzaapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.reindeermobile.pizzaapplib.utils.IOUtils;

import hu.jaldarix.pizzaapp.application.ActionManager;

import java.io.IOException;

public class ViewUtils {

    /**
     * Instantiation is blocked; all functionality is static.
     */
    protected ViewUtils() {
        throw new UnsupportedOperationException("This is a Utility class");
    }

    public static final String ACTION_IMAGE_PATH = "";
    public static final String IMAGE_CATEGORY_PATH = "image/category/";
    public static final String IMAGE_PRODUCT_PATH = "image/product";
    public static final String PNG_EXTENSION = ".png";

    public static int dipToPixel(Context context, float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // rounded to the nearest pixel
        return (int) (metrics.density * size + 0.5F);
    }

    public static Bitmap getImageByProduct(Context context, int productId, int productSize) throws IOException {
        // Price 0 selects the default-price image, so the file name for product 12 at size 2 is
        // "12s2c0.00i.jpg".
        String filname = generateImageFileName(productId, productSize, 0);
        Bitmap bitmap;
        if (ActionManager.INSTANCE.getActionById(productId) != null) {
            String actionImagesDir = context.getFilesDir().getPath() + '/' +
                    ActionManager.LOCAL_ACTION_IMAGES_PATH;
            String imageFilePath = actionImagesDir + "/" + filname;

            bitmap = IOUtils.getBitmapFromInputStream(IOUtils.loadImageStream(imageFilePath));
        } else {
            StringBuilder sb = new StringBuilder();
            // IMAGE_PRODUCT_PATH has no trailing slash, hence the added "/": files dir, then
            // "image/product/2/12s2c0.00i.jpg" for that example.
            sb.append(context.getFilesDir().getPath()).append("/").append(ViewUtils.IMAGE_PRODUCT_PATH).
                    append("/").append(productSize).append("/").append(filname);


            bitmap = IOUtils.getBitmapFromInputStream(IOUtils.loadImageStream(sb.toString()));
        }

        return bitmap;
    }

    public static String generateImageFileName(int productId, int productSize, int productPrice) {

		/*
        Fields in the template:
		s: size
		c: price (0 for the default price)
		*/


        StringBuilder fileName = new StringBuilder();
        // The fields are the product id, then s and the size, then c and the price, followed by
        // the fixed ".00i.jpg" suffix: (7, 1, 1500) gives "7s1c1500.00i.jpg".
        fileName.append(productId).append("s").append(productSize).append("c").append(productPrice).append(".00i").
                append(".jpg");

        return fileName.toString();
    }
}
