/*
 * Declares product queries that return raw Cursors (by category, by id, favourites, first of a
 * category), plus updating favourite status, reading a topping limit and isIwish.
 */
package hu.jaldarix.pizzaapp.database.adaptors.iface;

import android.database.Cursor;

public interface IProductsDbAdaptor {

    public Cursor listProductsByCategory(int categoryId);

    public Cursor listFavouriteProducts();

    Cursor findProductsById(int productId);

    Cursor findFirstProductByCategory(int categoryId);

    void updateFavouriteStatus(int productId, boolean favouriteStatus);

    int getMaximumChoosableTopping(int productId);

    boolean isIwish(int productId);

}
