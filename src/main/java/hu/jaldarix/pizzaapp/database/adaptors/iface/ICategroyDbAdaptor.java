/*
 * Declares category lookups, by parent id or by id, each returning a raw Cursor.
 */
package hu.jaldarix.pizzaapp.database.adaptors.iface;

import android.database.Cursor;

public interface ICategroyDbAdaptor {

    public Cursor listCategoriesByParentId(long parentId);

    public Cursor findCategoryById(int itemId);

}
