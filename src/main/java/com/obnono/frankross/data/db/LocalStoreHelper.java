/*
 * Keeps the app's single on-device SQLite database and creates its two tables: guest_cart, keyed
 * by variant so each variant has at most one quantity row, and recent_search, whose columns carry
 * the fields of Suggestion. Callers get the one shared helper through getInstance and open the
 * database from it.
 */
package com.obnono.frankross.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device database: the guest cart (one row per variant) and the recent searches.
 */
public class LocalStoreHelper extends SQLiteOpenHelper {

    static final String TABLE_GUEST_CART = "guest_cart";
    static final String TABLE_RECENT_SEARCH = "recent_search";

    private static final String DATABASE_NAME = "local_store.db";
    private static final int DATABASE_VERSION = 1;

    private static LocalStoreHelper instance;

    /**
     * One helper for the whole app, so all tasks share one connection.
     */
    public static synchronized LocalStoreHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is held, not the caller's, so the helper can outlive
            // whichever activity first asked for it.
            instance = new LocalStoreHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LocalStoreHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so a
        // schema change here reaches existing installs only through a higher DATABASE_VERSION.
        db.execSQL("CREATE TABLE " + TABLE_GUEST_CART + " (variant_id INTEGER PRIMARY KEY, quantity INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_RECENT_SEARCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, variant_id INTEGER,"
                + " pharma INTEGER, name TEXT, description TEXT, display_name TEXT, pack_size TEXT, price REAL,"
                + " manufacturer TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
