/*
 * Lists the toppings allowed for a category by joining pizza_extras with
 * pizza_extra_category_relationship, which pairs category ids with topping ids. The one query
 * method opens the database, runs a single statement, and closes the cursor and database in its
 * finally block. It logs an SQLException and then rethrows it.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.Topping;
import hu.jaldarix.pizzaapp.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ToppingDbAdaptor extends BaseDbAdaptor {

    public static final String TAG = "ToppingDbAdaptor";

    public static final String PIZZA_TOPPINGS_TABLE_NAME = "pizza_extras";
    public static final String PIZZA_TOPPING_ID = "_id";
    public static final String PIZZA_TOPPING_NAME = "name";
    public static final String PIZZA_TOPPING_PRICE = "price";

    /**
     * Link table column names. Its own _id has the same name as the topping key but is never
     * selected.
     */
    public static final String TOPPING_CATEGORY_RS_TABLE_NAME =
            "pizza_extra_category_relationship";
    public static final String TOPPING_CATEGORY_ID = "_id";
    public static final String TOPPING_CATEGORY_CATEGORY_ID = "category_id";
    public static final String TOPPING_CATEGORY_EXTRA_ID = "extra_id";

    public ToppingDbAdaptor(Context c, String dbName, int dbVersion) {
        super(c, dbName, dbVersion);
    }

    /**
     * Returns every topping whose id appears in a link row with the given category_id; a topping
     * linked twice to the same category appears twice. The list is empty when the handle is null.
     */
    public final List<Topping> listExtrasByCategoryId(int categoryId) {
        SQLiteDatabase db = getDatabase();

        List<Topping> toppings = new ArrayList<Topping>();

        if (db != null) {
            Cursor c = null;

            try {
                // Selecting topping.* keeps only pizza_extras columns, so _id in the result is the
                // topping's id.
                c =
                        getDatabase().rawQuery("SELECT topping.* FROM "
                                + TOPPING_CATEGORY_RS_TABLE_NAME + " as topping_category, "
                                + PIZZA_TOPPINGS_TABLE_NAME + " as topping WHERE topping."
                                + PIZZA_TOPPING_ID + " = topping_category."
                                + TOPPING_CATEGORY_EXTRA_ID + " AND topping_category."
                                + TOPPING_CATEGORY_CATEGORY_ID + " = ?",
                                new String[] {String.valueOf(categoryId)});
                // Unlike the other adaptors, the cursor is passed on without a moveToFirst call,
                // so the parser gets it before the first row, whether or not it is empty.
                toppings = CursorUtils.parseToppingListFromCursor(c);
            } catch (SQLException sqle) {
                Log.e(TAG, "listExtrasByCategoryId - ", sqle);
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

        return toppings;
    }

}
