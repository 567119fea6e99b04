/*
 * Turns rows of Android database cursors into app entity objects: addresses, categories, products,
 * users and toppings. Each field is fetched by column name, so a query that feeds a parser must
 * supply exactly those column names or aliases. Single-row parsers move to the first row and
 * return null when the cursor is empty. List parsers walk every row from the first with
 * moveToFirst/moveToNext and leave the cursor past its last row without closing it. The address
 * and user list parsers add into a list the caller supplies, and the private helpers they call
 * read whichever row the cursor is on.
 */
package hu.jaldarix.pizzaapp.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.Topping;
import hu.jaldarix.pizzaapp.entitiy.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public enum CursorUtils {
    /**
     * Enum singleton with no instance state; every member is static, so callers use the class name
     * and never need this constant.
     */
    INSTANCE;

    /**
     * The category list query must alias its parent-flag column to this name, because
     * parseCategoryListCursor looks it up by this string.
     */
    public static final String COLUMN_ALIAS_PARENT_CATEGORY = "parent_category";
    public static final String TAG = "CursorUtils";

    /**
     * Reads only the first row; later rows are ignored, and an empty cursor yields null rather
     * than an empty Address.
     */
    public static Address parseAddress(Cursor cursor) {
        Address address = null;

        if (cursor.moveToFirst()) {
            address = new Address();
            address.setId(cursor.getInt(cursor.getColumnIndex("address_id")));
            address.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            // City fields are written through getCity(), so a new Address must already hold a City
            // object or this line throws a NullPointerException.
            address.getCity().setId(cursor.getInt(cursor.getColumnIndex("city_id")));
            address.getCity().setName(cursor.getString(cursor.getColumnIndex("city_name")));
            address.getCity().setDestrict(cursor.getString(cursor.getColumnIndex("district")));
            address.getCity().setDestrictName(cursor.getString(cursor.getColumnIndex("district_name")));
            address.getCity().setZipcode(cursor.getInt(cursor.getColumnIndex("zipcode")));
            address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            address.setNote(cursor.getString(cursor.getColumnIndex("note")));
        }

        return address;
    }

    /**
     * Appends to the caller's list instead of returning a new one, so existing entries stay and an
     * empty cursor leaves the list unchanged. The helper reads the row that moveToFirst/moveToNext
     * has just selected.
     */
    public static void parseAddressList(Cursor addressesCursor, List<Address> addressesList) {
        if (addressesCursor.moveToFirst()) {
            do {
                Address address = parseAddressFromActualPosition(addressesCursor);
                addressesList.add(address);
            } while (addressesCursor.moveToNext());
        }
    }

    /**
     * Builds one Category from the first row, or returns null for an empty cursor. Unlike the list
     * parser, it does not read or set the parent-category flag.
     */
    public static Category parseCategoryCursor(Cursor categoryCursor) {
        if (categoryCursor == null) {
            throw new NullPointerException();
        }

        Category category = null;
        try {
            if (categoryCursor.moveToFirst()) {
                category = new Category();
                category.setId(categoryCursor.getInt(categoryCursor.getColumnIndex("_id")));
                category.setName(categoryCursor.getString(categoryCursor.getColumnIndex("category_name")));
                category.setShortName(categoryCursor.getString(categoryCursor.getColumnIndex("category_name_alias")));
                category.setCategoryImageName(categoryCursor.getString(categoryCursor.getColumnIndex("category_image")));
            }
        } catch (SQLException e) {
            Log.w(TAG, "parseCategoryCursor - ", e);
            throw e;
        }

        return category;
    }


    /**
     * Always returns a new list, which is empty when the cursor has no rows, so callers need no
     * null check.
     */
    public static List<Category> parseCategoryListCursor(Cursor categoryCursor) {
        if (categoryCursor == null) {
            throw new NullPointerException();
        }

        List<Category> categoryList = new ArrayList<Category>();
        try {
            if (categoryCursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.setId(categoryCursor.getInt(categoryCursor.getColumnIndex("_id")));
                    category.setName(categoryCursor.getString(categoryCursor.getColumnIndex("category_name")));
                    category.setShortName(categoryCursor.getString(categoryCursor.getColumnIndex("category_name_alias")));
                    category.setCategoryImageName(categoryCursor.getString(categoryCursor.getColumnIndex("category_image")));
                    // Any positive value counts as a parent: 2 or 1 gives true, while 0 or a
                    // negative number gives false.
                    category.setParentCategory(categoryCursor.getInt(categoryCursor.getColumnIndex(COLUMN_ALIAS_PARENT_CATEGORY)) > 0);
                    categoryList.add(category);
                } while (categoryCursor.moveToNext());
            }
        } catch (SQLException sqle) {
            Log.w(TAG, "parseCategoryListCursor - ", sqle);
            throw sqle;
        }

        return categoryList;
    }

    /**
     * Returns null for an empty cursor; only the first row is turned into a Product.
     */
    public static Product parseProduct(Cursor productCursor) {
        if (productCursor == null) {
            throw new NullPointerException("cursor is null!");
        }

        Product product = null;
        if (productCursor.moveToFirst()) {
            product = new Product();
            product.setId(productCursor.getInt(productCursor.getColumnIndex("_id")));
            product.setName(productCursor.getString(productCursor.getColumnIndex("name")));
            product.setPrice(productCursor.getInt(productCursor.getColumnIndex("price")));
            product.setCategoryId(productCursor.getInt(productCursor.getColumnIndex("category_id")));
            product.setDescription(productCursor.getString(productCursor.getColumnIndex("description")));

            // Only exactly 1 marks a favourite, so a stored 2 reads as false here, unlike the
            // category parent flag, which accepts any positive value.
            if (productCursor.getInt(productCursor.getColumnIndex("favourite")) == 1) {
                product.setFavourite(true);
            } else {
                product.setFavourite(false);
            }
        }

        return product;
    }

    /*
           The cursor will consist of the following columns (aliases used):
          - _id
          - name
          - price
          - category_id
          - description
          - favourite
      */
    public static List<Product> parseProductList(Cursor productCursor) {
        // A null cursor is reported as IllegalArgumentException here, whereas the other
        // null-checking parsers throw NullPointerException.
        if (productCursor == null) {
            throw new IllegalArgumentException("cursor is null!");
        }

        List<Product> productList = new ArrayList<Product>();
        try {
            // Each pass creates a fresh Product, so list entries never share an object.
            if (productCursor.moveToFirst()) {
                do {
                    Product product = new Product();
                    product.setId(productCursor.getInt(productCursor.getColumnIndex("_id")));
                    product.setName(productCursor.getString(productCursor.getColumnIndex("name")));
                    product.setPrice(productCursor.getInt(productCursor.getColumnIndex("price")));
                    product.setCategoryId(productCursor.getInt(productCursor.getColumnIndex("category_id")));
                    product.setDescription(productCursor.getString(productCursor.getColumnIndex("description")));
                    if (productCursor.getInt(productCursor.getColumnIndex("favourite")) == 1) {
                        product.setFavourite(true);
                    } else {
                        product.setFavourite(false);
                    }
                    productList.add(product);
                } while (productCursor.moveToNext());
            }
        } catch (SQLException sqle) {
            Log.w(TAG, "parseProductList - ", sqle);
            throw sqle;
        }

        return productList;
    }

    /**
     * Maps the first row to a User, or returns null when the profile cursor is empty.
     */
    public static User parseUser(Cursor profileCursor) {
        User user = null;

        if (profileCursor.moveToFirst()) {
            user = new User();
            user.setId(profileCursor.getInt(profileCursor.getColumnIndex("_id")));
            user.setEmail(profileCursor.getString(profileCursor.getColumnIndex("email")));
            user.setFirstName(profileCursor.getString(profileCursor.getColumnIndex("first_name")));
            user.setLastName(profileCursor.getString(profileCursor.getColumnIndex("last_name")));
            user.setPhone(profileCursor.getString(profileCursor.getColumnIndex("phone")));
        }

        return user;
    }

    /**
     * Appends each row's User to the caller's list, using the same accumulate-in-place pattern as
     * parseAddressList.
     */
    public static void parseUserList(Cursor usersCursor, List<User> usersList) {
        if (usersCursor.moveToFirst()) {
            do {
                User user = parseUserFromActualPosition(usersCursor);
                usersList.add(user);
            } while (usersCursor.moveToNext());
        }
    }

    /**
     * Does not move the cursor: the caller must position it on a valid row first, as
     * parseAddressList does inside its loop.
     */
    private static Address parseAddressFromActualPosition(Cursor addressCursor) {
        if (addressCursor == null) {
            throw new NullPointerException();
        }

        Address address = new Address();

        address.setId(addressCursor.getInt(addressCursor.getColumnIndex("address_id")));
        address.setUserId(addressCursor.getInt(addressCursor.getColumnIndex("user_id")));
        address.getCity().setId(addressCursor.getInt(addressCursor.getColumnIndex("city_id")));
        address.getCity().setName(addressCursor.getString(addressCursor.getColumnIndex("city_name")));
        address.getCity().setDestrict(addressCursor.getString(addressCursor.getColumnIndex("district")));
        address.getCity().setDestrictName(addressCursor.getString(addressCursor.getColumnIndex("district_name")));
        address.getCity().setZipcode(addressCursor.getInt(addressCursor.getColumnIndex("zipcode")));
        address.setAddress(addressCursor.getString(addressCursor.getColumnIndex("address")));
        address.setNote(addressCursor.getString(addressCursor.getColumnIndex("note")));

        return address;
    }

    /**
     * Reads the row the cursor is on without moving it, so it relies on parseUserList having
     * positioned the cursor.
     */
    private static User parseUserFromActualPosition(Cursor userCursor) {
        if (userCursor == null) {
            throw new NullPointerException();
        }

        User user = new User();

        user.setId(userCursor.getInt(userCursor.getColumnIndex("_id")));
        user.setEmail(userCursor.getString(userCursor.getColumnIndex("email")));
        user.setFirstName(userCursor.getString(userCursor.getColumnIndex("first_name")));
        user.setLastName(userCursor.getString(userCursor.getColumnIndex("last_name")));
        user.setPhone(userCursor.getString(userCursor.getColumnIndex("phone")));

        return user;
    }

    /**
     * Expects the _id, name and price columns; price is read as an int, and an empty cursor gives
     * an empty list.
     */
    public static List<Topping> parseToppingListFromCursor(Cursor toppingCursor) {

        // Unlike the other list parsers, this one builds a LinkedList, which is returned to the
        // caller as a plain List.
        List<Topping> toppingList = new LinkedList<Topping>();
        /*
        columns:
       _id	name	price
        */
        if (toppingCursor.moveToFirst()) {
            do {
                Topping topping = new Topping();
                topping.setId(toppingCursor.getInt(toppingCursor.getColumnIndex("_id")));
                topping.setName(toppingCursor.getString(toppingCursor.getColumnIndex("name")));
                topping.setPrice(toppingCursor.getInt(toppingCursor.getColumnIndex("price")));

                toppingList.add(topping);
            } while (toppingCursor.moveToNext());
        }

        return toppingList;
    }
}
