/*
 * Declares topping lookups that return raw Cursors: all extras, the extras of one category, or one
 * item by id.
 */
package hu.jaldarix.pizzaapp.database.adaptors.iface;

import android.database.Cursor;

public interface IToppingDbAdaptor {

    public Cursor listExtrasByCategoryId(int categoryId);

    public Cursor listExtras();

    public Cursor find(int itemId);

}
