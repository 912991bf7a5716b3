/*
 * Keeps the most recent address text and its geo string in a single-table SQLite database, reached
 * through the shared instance that getInstance builds lazily. addCurrentAddress overwrites
 * whatever is stored, so after the first call the table holds one row. Raising the version drops
 * the table along with its address.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentAddressDB extends SQLiteOpenHelper {
    private static RecentAddressDB instance = null;

    public static synchronized RecentAddressDB getInstance(Context context) {
        if (instance == null) {
            instance = new RecentAddressDB(context);
        }
        return instance;
    }

    // address table name
    private final String TABLE_NAME_ADDRESS = "address";
    /**
     * This column has the same name as its table, address.
     */
    private final String M_ADDRESS = "address";
    private final String M_GEO = "geo";
    // database version
    private static final int DATABASE_VERSION = 1;

    // database name
    private static final String DATABASE_NAME = "recentAddress.db";

    final String CREATE_TABLE_ADDRESS = "CREATE TABLE "
            + TABLE_NAME_ADDRESS + "(" + M_ADDRESS
            + " TEXT" + "," + M_GEO + " TEXT"  + ")";

    private RecentAddressDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ADDRESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ADDRESS);
        onCreate(db);
    }

    /**
     * Updates every row with the new address and geo, and inserts only when the table was empty,
     * so this value replaces the previous one rather than adding to a history.
     */
    public void addCurrentAddress(String currentAddress, String geo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from address";
        Cursor cursor = db.rawQuery(query, null);
        ContentValues valuesHistory = new ContentValues();
        valuesHistory.put(M_ADDRESS, currentAddress);
        valuesHistory.put(M_GEO, geo);
        int r = db.update(TABLE_NAME_ADDRESS, valuesHistory, null, null);
        if (r == 0) { //insert data
            db.insert(TABLE_NAME_ADDRESS, null, valuesHistory);
        }
        cursor.close();

    }


}
