/*
 * Reads categories from the pizza_category table through the database handle that BaseDbAdaptor
 * supplies. listSubcategories returns the children of one parent, each with a count of its own
 * children, and find loads one category by its id. Both methods open the handle with getDatabase,
 * run a single query, and close the cursor and the database in their finally block, so each call
 * stands alone. On an SQLException they only log, which leaves the caller an empty list or null.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryDbAdaptor extends BaseDbAdaptor {

    public static final String TAG = "CategoryDbAdaptor";

    public CategoryDbAdaptor(Context c, String dbName, int dbVersion) {
        super(c, dbName, dbVersion);
    }

    /**
     * Returns the direct children of parentId, highest orderby first. For example, with parentId
     * 1, a child 5 that has two children of its own gives a row for 5 with parent_category 2, and
     * a childless child 6 gives 0. The list stays empty when the handle is null, nothing matches
     * or the query fails.
     */
    public final List<Category> listSubcategories(long parentId) {
        SQLiteDatabase db = getDatabase();

        List<Category> categories = new ArrayList<Category>();

        if (db != null) {
            Cursor c = null;
            try {
                // The self LEFT JOIN keeps a category that has no child row by giving it one
                // null-padded row; counting c2's ids skips that row, so parent_category is the
                // number of children.
                String query = "SELECT c." + CategoryTable.UID + ", c." + CategoryTable.NAME
                        + ", c." + CategoryTable.SHORT_NAME + ", c." + CategoryTable.IMAGE_FILE_NAME
                        + ", count(c2." + CategoryTable.UID + ") as parent_category" + " FROM " + CategoryTable.TABLE_NAME
                        + " c LEFT JOIN " + CategoryTable.TABLE_NAME + " c2" + " ON c."
                        + CategoryTable.UID + " = " + "c2." + CategoryTable.PARENT_ID + " WHERE c."
                        + CategoryTable.PARENT_ID + " = ?" + " GROUP BY c." + CategoryTable.UID
                        + " ORDER BY c." + CategoryTable.ORDERBY + " DESC";
                c = db.rawQuery(query, new String[] {String.valueOf(parentId)});
                // moveToFirst puts the cursor on its first row before the parser sees it. An empty
                // result skips parsing, so the empty list is kept.
                if (c != null && c.moveToFirst()) {
                    categories = CursorUtils.parseCategoryListCursor(c);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "listSubcategories - ", sqle);
            } finally {
                if (c != null) {
                    c.close();
                }

                // Closing here ends the handle after this one query, so every call opens it again
                // through getDatabase.
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return categories;
    }

    /**
     * Looks up one category by primary key, with the id written straight into the WHERE text, and
     * parses only the first row. Returns null if the handle is null, no row matches or the query
     * throws.
     */
    public Category find(int categoryId) {
        SQLiteDatabase db = getDatabase();

        Category category = null;

        if (db != null) {
            String[] columns = {CategoryTable.UID, CategoryTable.NAME, CategoryTable.SHORT_NAME,
                    CategoryTable.IMAGE_FILE_NAME};
            String selection = CategoryTable.UID + " = " + categoryId;
            String orderby = CategoryTable.ORDERBY;
            String query = SQLiteQueryBuilder.buildQueryString(false, CategoryTable.TABLE_NAME,
                    columns, selection, null, null, orderby, null);

            Cursor c = null;
            try {
                c = db.rawQuery(query, new String[] {});
                if (c != null && c.moveToFirst()) {
                    category = CursorUtils.parseCategoryCursor(c);
                }
            } catch (SQLException sqle) {
                Log.e(TAG, "find - ", sqle);
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return category;
    }

    /**
     * Column names shared by the queries above; UID is also the join key that PARENT_ID refers to.
     */
    public static class CategoryTable {
        public static final String TABLE_NAME = "pizza_category";
        public static final String UID = "_id";
        public static final String NAME = "category_name";
        public static final String SHORT_NAME = "category_name_alias";
        public static final String IMAGE_FILE_NAME = "category_image";
        public static final String ORDERBY = "orderby";
        public static final String PARENT_ID = "parent_id";
    }

}
