/*
 * Gives the app one lazily opened SQLiteDatabase from a file in its files directory. getDatabase
 * opens the file only if it exists, then runs the CREATE TABLE IF NOT EXISTS statements on every
 * open, so the app's tables are present however the file was produced. The handle is cached until
 * it is closed, and the next call after a close opens it again. Failures are logged and yield
 * null, which callers must handle.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * Opens the menu database that the update unpacked into the files directory. The menu tables come
 * with the download; the app's own tables, pizza_users and pizza_address, are created here when
 * they are missing.
 */
public class BaseDbAdaptor {

    public static final String TAG = "BaseDbAdaptor";

    /** Schema of the app's own tables, with the columns UserDbAdaptor reads and writes. */
    private static final String[] APP_TABLES = {
        "CREATE TABLE IF NOT EXISTS pizza_users (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " email TEXT UNIQUE, first_name TEXT, last_name TEXT, phone TEXT)",
        "CREATE TABLE IF NOT EXISTS pizza_address (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " user_id INTEGER, city_id INTEGER, address TEXT, note TEXT)"
    };

    private final Context context;
    private final String dbName;
    /**
     * Null before the first successful open and after a failed one.
     */
    private SQLiteDatabase database;

    /**
     * dbVersion is the installed menu version; the file itself is replaced by the update, so the
     * version is not written into it.
     */
    public BaseDbAdaptor(Context context, String dbName, int dbVersion) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * Returns the open database, opening it again after a close. Null when no menu has been
     * installed yet or the file can't be opened.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            // Cleared first, so a failed reopen returns null rather than the closed handle.
            database = null;
            // Only the files directory is looked in, and the open flags omit CREATE_IF_NECESSARY,
            // so a missing file is never created here.
            final File file = new File(context.getFilesDir(), dbName);
            if (file.exists()) {
                try {
                    final SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                            SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    for (String sql : APP_TABLES) {
                        db.execSQL(sql);
                    }
                    // Assigned only after every table statement has run, so a failing execSQL
                    // leaves database null.
                    database = db;
                } catch (SQLException e) {
                    Log.e(TAG, "getDatabase - " + file, e);
                }
            }
        }
        return database;
    }

}
