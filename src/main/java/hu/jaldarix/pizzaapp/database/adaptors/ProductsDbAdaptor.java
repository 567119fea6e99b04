/*
 * Reads and updates products in pizza_products and reads pizza_i_wish, whose rows hold a
 * max_choosable_topping per product id. Each method opens the database with getDatabase, runs one
 * statement, and closes the cursor and the database in its finally block. findProductsById calls
 * isIwish after its own handle is closed, so the flag is read through a second, separate open. Of
 * the methods that catch an SQLException, only listProductsByCategory logs it and carries on; the
 * others log it and rethrow it.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductsDbAdaptor extends BaseDbAdaptor {

    public static final String TAG = "ProductsDbAdaptor";

    /**
     * pizza_products column names, used by the queries here and public for other callers.
     */
    public static final String PIZZA_PRODUCTS_TABLE_NAME = "pizza_products";
    public static final String PIZZA_PRODUCTS_ID = "_id";
    public static final String PIZZA_PRODUCTS_CATEGORY_ID = "category_id";
    public static final String PIZZA_PRODUCTS_NAME = "name";
    public static final String PIZZA_PRODUCTS_DESCRIPTION = "description";
    public static final String PIZZA_PRODUCTS_PRICE = "price";
    public static final String PIZZA_PRODUCTS_FAVOURITE = "favourite";

    /**
     * A product counts as I-wish exactly when a row with its id exists in this table.
     */
    private static final String PIZZA_I_WISH_TABLE_NAME = "pizza_i_wish";
    private static final String PIZZA_IWISH_PRODUCTS_ID = "pizza_id";
    private static final String PIZZA_IWISH_MAX_CHOOSABLE_TOPPING = "max_choosable_topping";

    public static final int FAVOURITE_CATEGORY_ID = -1;

    /**
     * Equals the number of pizza_products column constants declared above.
     */
    public static final int PIZZA_PRODUCTS_COLUMN_NUMBER = 6;

    public ProductsDbAdaptor(Context c, String dbName, int dbVersion) {
        super(c, dbName, dbVersion);
    }

    /**
     * Returns the products of one category sorted by name, or an empty list when the handle is
     * null, nothing matches or the query fails.
     */
    public final List<Product> listProductsByCategory(int categoryId) {
        SQLiteDatabase db = getDatabase();

        List<Product> products = new ArrayList<Product>();

        if (db != null) {
            Cursor c = null;

            try {
                // This query uses a second getDatabase call instead of the db local, and the
                // finally block closes db.
                c =
                        getDatabase().rawQuery("SELECT * FROM " + PIZZA_PRODUCTS_TABLE_NAME
                                + " WHERE " + PIZZA_PRODUCTS_CATEGORY_ID + " = ? ORDER BY "
                                + PIZZA_PRODUCTS_NAME + ";",
                                new String[] {String.valueOf(categoryId)});
                if (c != null && c.moveToFirst()) {
                    products = CursorUtils.parseProductList(c);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "listProductsByCategory - ", sqle);
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return products;
    }

    /**
     * Loads one product by id and fills in its I-wish flag. Returns null if no row matches, and
     * rethrows a query failure after logging it.
     */
    public final Product findProductsById(int productId) {
        SQLiteDatabase db = getDatabase();

        Product product = null;

        if (db != null) {
            Cursor c = null;

            try {
                c =
                        db.rawQuery("SELECT * FROM " + PIZZA_PRODUCTS_TABLE_NAME + " WHERE "
                                + PIZZA_PRODUCTS_ID + " = ?;",
                                new String[] {String.valueOf(productId)});
                if (c != null && c.moveToFirst()) {
                    product = CursorUtils.parseProduct(c);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "findProductsById - ", sqle);
                throw sqle;
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }

        }
        // This runs after the finally block because isIwish opens and closes the database itself.
        // It uses the id read from the row, not the argument.
        if (product != null) {
            product.setiWish(isIwish(product.getId()));
        }

        return product;
    }

    /**
     * True only when pizza_i_wish has at least one row for productId; false also when the handle
     * is null.
     */
    public final boolean isIwish(int productId) {
        boolean iWish = false;
        SQLiteDatabase db = getDatabase();

        if (db != null) {
            Cursor c = null;
            try {
                c =
                        db.rawQuery("SELECT * FROM " + PIZZA_I_WISH_TABLE_NAME + " WHERE "
                                + PIZZA_IWISH_PRODUCTS_ID + " = ?;",
                                new String[] {String.valueOf(productId)});
                if (c != null && c.moveToFirst()) {
                    iWish = true;
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "isIwish - ", sqle);
                throw sqle;
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return iWish;
    }

    /**
     * Returns max_choosable_topping from the product's pizza_i_wish row, or -1 when there is no
     * row or no handle; a row storing 3 gives 3.
     */
    public final int getMaximumChoosableTopping(int productId) {
        SQLiteDatabase db = getDatabase();

        if (db != null) {
            Cursor c = null;
            try {
                c =
                        db.rawQuery("SELECT * FROM " + PIZZA_I_WISH_TABLE_NAME + " WHERE "
                                + PIZZA_IWISH_PRODUCTS_ID + " = ?;",
                                new String[] {String.valueOf(productId)});
                if (c != null && c.moveToFirst()) {
                    // Returning from inside try still runs the finally block, so the cursor and
                    // database are closed before the value reaches the caller.
                    return c.getInt(c.getColumnIndex(PIZZA_IWISH_MAX_CHOOSABLE_TOPPING));
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "getMaximumChoosableTopping - ", sqle);
                throw sqle;
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return -1;
    }

    /**
     * Stores the flag as 1 for true and 0 for false, the value that listFavouriteProducts filters
     * on.
     */
    public final void updateFavouriteStatus(int productId, boolean favouriteStatus) {
        SQLiteDatabase db = getDatabase();

        if (db != null) {
            try {
                ContentValues newFavouriteStatus = new ContentValues();
                if (favouriteStatus) {
                    newFavouriteStatus.put(PIZZA_PRODUCTS_FAVOURITE, 1);
                } else {
                    newFavouriteStatus.put(PIZZA_PRODUCTS_FAVOURITE, 0);
                }
                // The product id is written into the WHERE text, and no arguments are bound.
                long rowId =
                        db.update(PIZZA_PRODUCTS_TABLE_NAME, newFavouriteStatus,
                                PIZZA_PRODUCTS_ID + " = " + productId, null);
                if (rowId == -1) {
                    Log.e(TAG, "updateFavouriteStatus - insert error " + productId);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "updateFavouriteStatus - ", sqle);
                throw sqle;
            } finally {
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns every product whose favourite column equals 1, sorted by name; the list is empty
     * when none are flagged.
     */
    public final List<Product> listFavouriteProducts() {
        List<Product> products = new ArrayList<Product>();
        SQLiteDatabase db = getDatabase();

        if (db != null) {
            Cursor c = null;

            try {
                c =
                        getDatabase().rawQuery("SELECT * FROM " + PIZZA_PRODUCTS_TABLE_NAME
                                + " WHERE " + PIZZA_PRODUCTS_FAVOURITE + " = ? ORDER BY "
                                + PIZZA_PRODUCTS_NAME + ";", new String[] {String.valueOf(1)});
                if (c != null && c.moveToFirst()) {
                    products = CursorUtils.parseProductList(c);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "listFavouriteProducts - ", sqle);
                throw sqle;
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return products;
    }
}
