/*
 * Reads and writes users, their delivery addresses and the city list in SQLite, turning rows into
 * User, Address and City objects. Each method asks getDatabase() for a database and, when that is
 * null, skips all work and returns its starting value: null, an empty list, or for the two save
 * methods the unchanged argument. Otherwise it runs one query or insert, then closes the cursor
 * and, if still open, the database in a finally block, so every call needs a fresh database from
 * getDatabase(). User and address rows are turned into objects by CursorUtils, while city rows are
 * mapped field by field here. Four lookups log an SQLException and return their default; the other
 * five methods log it and rethrow it.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits getDatabase() from BaseDbAdaptor and keeps no per-instance state, so calls do not
 * depend on each other or on any call order.
 */
public class UserDbAdaptor extends BaseDbAdaptor {

    /**
     * Log tag for the user and address methods.
     */
    public static final String TAG = "UserDbAdaptor";

    /**
     * Table, column and alias names for the city table; the two alias constants are used only in
     * the address joins.
     */
    public static final class CityTable {

        public static final String CITY_TABLE_NAME_ALIAS = "city_table";
        /**
         * Same text as AddressTable.ADDRESS_CITY, but the joins select only the city side's id
         * under this name, so the joined cursor has a single city_id column.
         */
        public static final String CITY_ID_ALIAS = "city_id";
        public static final String CITY_TABLE_NAME = "pizza_cities";
        /**
         * Both this and AddressTable.ADDRESS_ID resolve to _id, so the joins must rename them to
         * tell the two apart in one cursor.
         */
        public static final String CITY_ID = BaseColumns._ID;
        public static final String CITY_NAME = "city_name";
        public static final String CITY_ZIPCODE = "zipcode";
        public static final String CITY_DISTRICT = "district";
        public static final String CITY_DISTRICT_NAME = "district_name";

    }

    /**
     * Table, column and alias names for the address table, which links each address to a user and
     * to a city row.
     */
    public static final class AddressTable {

        public static final String ADDRESS_TABLE_NAME_ALIAS = "address_table";
        public static final String ADDRESS_ID_ALIAS = "address_id";
        public static final String ADDRESS_TABLE_NAME = "pizza_address";
        public static final String ADDRESS_ID = BaseColumns._ID;
        public static final String ADDRESS_USER_ID = "user_id";
        /**
         * Holds the _id of a city row; this is the join key the address queries match against
         * CityTable.CITY_ID.
         */
        public static final String ADDRESS_CITY = "city_id";
        public static final String ADDRESS_ADDRESS = "address";
        public static final String ADDRESS_NOTE = "note";
        public static final String ADDRESS_ZIPCODE = "zipcode";

    }

    /**
     * Table and column names for the user table, queried by id, by email, or in full.
     */
    public static final class UserTable {

        public static final String UID = BaseColumns._ID;
        public static final String TABLE_NAME = "pizza_users";
        public static final String USER_EMAIL = "email";
        public static final String USER_FIRST_NAME = "first_name";
        public static final String USER_LAST_NAME = "last_name";
        public static final String USER_PHONE = "phone";

    }

    /**
     * Hands name and version straight to BaseDbAdaptor, which supplies every database this class
     * uses.
     */
    public UserDbAdaptor(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
    }

    /**
     * Returns the user whose _id equals id, parsed from the first row of a distinct query. Returns
     * null when no row matches, when there is no database, or when the query throws an
     * SQLException, which is only logged here.
     */
    public final User findById(int id) {

        User inItem = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {

                // Executing query.
                cursor = database.query(true, UserTable.TABLE_NAME, new String[] {
                        UserTable.UID,
                        UserTable.USER_EMAIL,
                        UserTable.USER_FIRST_NAME,
                        UserTable.USER_LAST_NAME,
                        UserTable.USER_PHONE
                }, UserTable.UID + "=" + id,
                  null,
                  null,
                  null,
                  null,
                  null);

                // if the result is positive, we can simplt call for parse util.
                if (cursor!= null && cursor.moveToFirst()) {
                    // We set the return item otherwise null.
                    inItem = CursorUtils.parseUser(cursor);
                }
            } catch (SQLException e) {
                // Swallowing the exception means a failed query looks the same to the caller as a
                // missing user.
                Log.e(TAG, "findById - e");
            } finally {
                if (cursor != null) {
                    // close cursor.
                    cursor.close();
                }

                // Closing here means the next call on this adaptor must obtain the database again
                // through getDatabase().
                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        // return the found item or null.
        return inItem;
    }

    /**
     * Returns every user row, with no ORDER BY, as parsed by CursorUtils.parseUserList. The result
     * is an empty list and never null when the table is empty, when there is no database, or when
     * the query fails.
     */
    public final List<User> listUsers() {

        List<User> items = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            if (database != null) {
                try {

                    // Executing query.
                    cursor = database.query(UserTable.TABLE_NAME, new String[] { UserTable.UID, UserTable.USER_EMAIL, UserTable.USER_FIRST_NAME, UserTable.USER_LAST_NAME, UserTable.USER_PHONE },
                            null, null, null, null, null);

                    // if the result is positive, we can simply call for parse util.
                    if (cursor != null && cursor.moveToFirst()) {
                        // The cursor is already on its first row, and items is handed over to be
                        // filled; the same list is the one returned.
                        CursorUtils.parseUserList(cursor, items);
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "listUsers - e");
                } finally {
                    if (cursor != null) {
                        // close cursor.
                        cursor.close();
                    }

                    if (database.isOpen()) {
                        database.close();
                    }
                }
            }
        }

        // return the found items or an empty list.
        return items;
    }

    /**
     * Joins one address with its city and returns it as an Address, or null when the id is
     * unknown, when the address's city_id has no city row, when there is no database, or when the
     * query fails (logged only).
     */
    public final Address findAddressById(int addressId) {

        StringBuilder sqlQuery = new StringBuilder();

        // For addressId 7 the finished text is: SELECT address_table._id as address_id,
        // address_table.user_id, address_table.address, address_table.note, city_table.city_name,
        // city_table.zipcode, city_table._id as city_id, city_table.district,
        // city_table.district_name FROM pizza_address as address_table, pizza_cities as city_table
        // WHERE address_table._id=7 AND city_table._id=address_table.city_id;
        sqlQuery.append("SELECT");

        // Both tables have an _id column, so each is renamed, here to address_id and below to
        // city_id, to keep them distinct in the cursor.
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_ID).append(" as ").append(AddressTable.ADDRESS_ID_ALIAS).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_USER_ID).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_ADDRESS).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_NOTE).append(',');
        // The zipcode and all the following fields come from the city row, not the address row.
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_NAME).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ZIPCODE).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ID).append(" as ").append(CityTable.CITY_ID_ALIAS).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_DISTRICT).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_DISTRICT_NAME);
        sqlQuery.append(' ');
        // The comma join plus the second WHERE condition act as an inner join, so an address whose
        // city is missing yields no row at all.
        sqlQuery.append("FROM").append(' ').append(AddressTable.ADDRESS_TABLE_NAME).append(" as ").append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME).append(" as ").append(CityTable.CITY_TABLE_NAME_ALIAS);
        sqlQuery.append(' ');
        sqlQuery.append("WHERE");
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_ID).append('=').append(addressId);
        // The id is an int, so it is appended directly as text; rawQuery below therefore gets an
        // empty argument array.
        sqlQuery.append(' ').append("AND").append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ID).append('=').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_CITY).append(';');

        Address outAddress = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {

            Cursor cursor = null;
            try {

                // Executing query.
                cursor = database.rawQuery(sqlQuery.toString(), new String[] {});

                // if the result is positive, we can simply call for parse util.
                if (cursor != null && cursor.moveToFirst()) {
                    outAddress = CursorUtils.parseAddress(cursor);
                }
            } catch (SQLException e) {
                Log.e(TAG, "findAddressById - e");
            } finally {
                if (cursor != null) {
                    // close cursor.
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        // return the found item or null.
        return outAddress;
    }

    /**
     * Runs the same address and city join as findAddressById, filtered on user_id instead, giving
     * one Address per stored address of that user.
     */
    public final List<Address> listAddressByUserId(int userId) {

        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT");

        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_ID).append(" as ").append(AddressTable.ADDRESS_ID_ALIAS).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_USER_ID).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_ADDRESS).append(',');
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_NOTE).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_NAME).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ZIPCODE).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ID).append(" as ").append(CityTable.CITY_ID_ALIAS).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_DISTRICT).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_DISTRICT_NAME);
        sqlQuery.append(' ');
        sqlQuery.append("FROM").append(' ').append(AddressTable.ADDRESS_TABLE_NAME).append(" as ").append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append(',');
        sqlQuery.append(' ').append(CityTable.CITY_TABLE_NAME).append(" as ").append(CityTable.CITY_TABLE_NAME_ALIAS);
        sqlQuery.append(' ');
        sqlQuery.append("WHERE");
        // Only this condition differs from findAddressById. A user with no addresses, no database,
        // or a failed query (logged only) all give an empty list, never null.
        sqlQuery.append(' ').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_USER_ID).append('=').append(userId);
        sqlQuery.append(' ').append("AND").append(' ').append(CityTable.CITY_TABLE_NAME_ALIAS).append('.').append(CityTable.CITY_ID).append('=').append(AddressTable.ADDRESS_TABLE_NAME_ALIAS).append('.').append(AddressTable.ADDRESS_CITY).append(';');

        List<Address> addresses = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database != null) {

            Cursor cursor = null;
            try {

                // Executing query.
                cursor = database.rawQuery(sqlQuery.toString(), new String[] {});

                // if the result is positive, we can simply call for parse util.
                if (cursor != null && cursor.moveToFirst()) {
                    CursorUtils.parseAddressList(cursor, addresses);
                }
            } catch (SQLException e) {
                Log.e(TAG, "listAddressByUserId - e");
            } finally {
                if (cursor != null) {
                    // close cursor.
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        // return the found item or empty list of address.
        return addresses;
    }

    /**
     * Returns the user whose email matches exactly, or null when none does or there is no
     * database. Unlike findById, an SQLException is logged and then rethrown.
     */
    public final User findByEmail(String email) {

        Cursor cursor = null;
        User inItem = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            // The email goes in as a bound ? argument. String.valueOf turns a null email into the
            // text "null", so the lookup then matches only a stored email of that text instead of
            // failing.
            try {

                // Executing query.
                cursor = getDatabase().query(true, UserTable.TABLE_NAME, new String[] {
                                UserTable.UID,
                                UserTable.USER_EMAIL,
                                UserTable.USER_FIRST_NAME,
                                UserTable.USER_LAST_NAME,
                                UserTable.USER_PHONE
                            },
                        UserTable.USER_EMAIL + "= ?",
                        new String[] { String.valueOf(email) },
                        null,
                        null,
                        null,
                        null);

                // if the result is positive, we can simply call the parse util.
                if (cursor!= null && cursor.moveToFirst()) {
                    // We set the return item otherwise null.
                    inItem = CursorUtils.parseUser(cursor);
                }
            } catch (SQLException e) {
                Log.e(TAG, "findByEmail - ", e);
                // The finally block runs first, closing the cursor and database, and then the
                // exception reaches the caller.
                throw e;
            } finally {
                if (cursor != null) {
                    // close cursor.
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        return inItem;
    }

    /**
     * Inserts item as a new user row and returns that same object with its id set to the new row
     * id. It returns null when the insert yields -1, and returns item unchanged, with no id, when
     * there is no database. Item must be non-null because its getters are read before the insert.
     */
    public final User saveUser(User item) {

        User outUser = item;
        SQLiteDatabase database = getDatabase();
        if (database != null) {

            // No id is put into the values, so SQLite assigns the new row id.
            ContentValues newValue = new ContentValues();
            newValue.put(UserTable.USER_EMAIL, item.getEmail());
            newValue.put(UserTable.USER_FIRST_NAME, item.getFirstName());
            newValue.put(UserTable.USER_LAST_NAME, item.getLastName());
            newValue.put(UserTable.USER_PHONE, item.getPhone());

            // try to insert new row.
            long rowId = -1;
            try {
                // SQLiteDatabase.insert returns -1 when the row cannot be written, which is why
                // rowId is tested below and not only the catch.
                rowId = database.insert(UserTable.TABLE_NAME, null, newValue);
            } catch (SQLException e) {
                Log.e(TAG, "saveUser - ", e);
                throw e;
            } finally {
                if (database.isOpen()) {
                    database.close();
                }
            }

            if (rowId > -1) {
                // The cast keeps only the low 32 bits, so a row id above 2147483647 would become a
                // negative int.
                outUser.setId((int)rowId);
            } else {
                outUser = null;
            }
        }

        return outUser;
    }

    /**
     * Inserts item as an address row tied to its user id and city id, and returns it with the new
     * row id. It returns null if the insert yields -1, or item unchanged if there is no database.
     * Both item and item.getCity() must be non-null.
     */
    public final Address saveAddress(Address item) {

        Address outAddress = item;
        SQLiteDatabase database = getDatabase();
        if (database != null) {

            ContentValues newValue = new ContentValues();
            newValue.put(AddressTable.ADDRESS_USER_ID, item.getUserId());
            // Only the city's id is stored; name, zipcode and district stay in the city table and
            // come back through the joins in the find methods.
            newValue.put(AddressTable.ADDRESS_CITY, item.getCity().getId());
            newValue.put(AddressTable.ADDRESS_ADDRESS, item.getAddress());
            newValue.put(AddressTable.ADDRESS_NOTE, item.getNote());

            // try to insert new row.
            long rowId = -1;
            try {
                rowId = database.insert(AddressTable.ADDRESS_TABLE_NAME, null, newValue);
            } catch (SQLException e) {
                Log.e(TAG, "saveAddress - ", e);
                throw e;
            } finally {
                if (database.isOpen()) {
                    database.close();
                }
            }

            if (rowId > -1) {
                outAddress.setId((int)rowId);
            } else {
                outAddress = null;
            }
        }

        return outAddress;
    }

    /**
     * Returns the first city whose zipcode equals zipCode, or null when none matches or there is
     * no database; an SQLException is logged and rethrown. If several cities share a zipcode, only
     * the first row the cursor yields is used.
     */
    public City findCityByZipCode(int zipCode) {

        City outItem = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {

                // Executing query.
                cursor = database.query(true,
                        CityTable.CITY_TABLE_NAME,
                        new String[] {
                            CityTable.CITY_ID,
                            CityTable.CITY_NAME,
                            CityTable.CITY_ZIPCODE,
                            CityTable.CITY_DISTRICT,
                            CityTable.CITY_DISTRICT_NAME
                        },
                        CityTable.CITY_ZIPCODE + " = " + zipCode,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getColumnCount() > 2) {
                        // City rows are mapped here by column name rather than through
                        // CursorUtils; getColumnIndex resolves each name against the five-column
                        // projection above.
                        outItem = new City();
                        outItem.setId(cursor.getInt(cursor.getColumnIndex(CityTable.CITY_ID)));
                        outItem.setName(cursor.getString(cursor.getColumnIndex(CityTable.CITY_NAME)));
                        // The zipcode is read as an int, matching the int zipCode parameter used
                        // in the WHERE text.
                        outItem.setZipcode(cursor.getInt(cursor.getColumnIndex(CityTable.CITY_ZIPCODE)));
                        outItem.setDestrict(cursor.getString(cursor.getColumnIndex(CityTable.CITY_DISTRICT)));
                        outItem.setDestrictName(cursor.getString(cursor.getColumnIndex(CityTable.CITY_DISTRICT_NAME)));
                    }
                }
            } catch (SQLException e) {
                // This is logged under BaseDbAdaptor.TAG rather than TAG, as in listCities.
                Log.e(BaseDbAdaptor.TAG, "findCityByZipCode - ", e);
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        // Return the found city or null.
        return outItem;
    }

    /**
     * Returns every distinct city row as a City, in whatever order the query yields. The list is
     * empty when the table has no rows or there is no database, and an SQLException is logged and
     * rethrown.
     */
    public List<City> listCities() {

        List<City> cities = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {

                // Executing query.
                cursor = database.query(true,
                        CityTable.CITY_TABLE_NAME,
                        new String[] {
                                CityTable.CITY_ID,
                                CityTable.CITY_NAME,
                                CityTable.CITY_ZIPCODE,
                                CityTable.CITY_DISTRICT,
                                CityTable.CITY_DISTRICT_NAME
                        },
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    // A do-while loop is used because moveToFirst has already placed the cursor on
                    // the first row; moveToNext returns false after the last row, which ends the
                    // loop.
                    do {
                        if (cursor.getColumnCount() > 2) {
                            City outItem = new City();
                            outItem.setId(cursor.getInt(cursor.getColumnIndex(CityTable.CITY_ID)));
                            outItem.setName(cursor.getString(cursor.getColumnIndex(CityTable.CITY_NAME)));
                            outItem.setZipcode(cursor.getInt(cursor.getColumnIndex(CityTable.CITY_ZIPCODE)));
                            outItem.setDestrict(cursor.getString(cursor.getColumnIndex(CityTable.CITY_DISTRICT)));
                            outItem.setDestrictName(cursor.getString(cursor.getColumnIndex(CityTable.CITY_DISTRICT_NAME)));

                            cities.add(outItem);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                Log.e(BaseDbAdaptor.TAG, "listCities - ", e);
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        // Return the out result.
        return cities;
    }
}
