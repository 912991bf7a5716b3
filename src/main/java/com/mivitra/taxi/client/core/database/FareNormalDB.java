/*
 * Caches normal fare settings in their own SQLite database through one shared helper.
 * addFareNormal writes one row per list item, with its id, name, minimum pre-book and ASAP values,
 * starting values, distance, waiting and time-over fees, and the fleet id given. getFareNormal
 * rebuilds a FareNormal from the first row only, and clear empties the table. Adding only appends,
 * so callers that replace the cached fares need to call clear first.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareNormal;

import java.util.List;

public class FareNormalDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fare_normal.db";
     
    private static FareNormalDB instance         = null;
   
    private static String TABLE_FARE_NORMAL = "fare_normal";

    private String _ID                  = "_id";
    private String MIN_PRE_BOOK         = "minPreBook";
    private String FEE_AFTER_FIRST_DISTANCE = "feeAfterFirstDistance";
    private String STARTING_ASAP            = "startingASAP";
    private String NAME                 = "name";
    private String FEE_TIME_OVER        = "feeTimeOver";
    private String STARTING_PRE_BOOK    = "startingPreBook";
    private String TIME_OVER            = "timeOver";
    private String FEE_WAITING          = "feeWaiting";
    private String FEE_FIRST_DISTANCE   = "feeFirstDistance";
    private String MIN_ASAP             = "minASAP";
    private String FLEET_ID             = "fleetId";

    /**
     * The column types here decide storage: INTEGER columns back the int setters and FLOAT columns
     * back the float setters used in getFareNormal.
     */
    String CREATE_TABLE_INFO = "CREATE TABLE "+ TABLE_FARE_NORMAL +"("+ _ID +" TEXT,"+MIN_PRE_BOOK+" INTEGER,"+FEE_AFTER_FIRST_DISTANCE+" FLOAT,"+ STARTING_ASAP +" INTEGER,"+  NAME +" TEXT,"+  FEE_TIME_OVER +" FLOAT,"+ STARTING_PRE_BOOK +" INTEGER,"+ TIME_OVER +" INTEGER,"+ FEE_WAITING+" FLOAT,"+  FEE_FIRST_DISTANCE+" FLOAT,"+ MIN_ASAP +" INTEGER,"+ FLEET_ID+" TEXT)"; 
   

    /**
     * Private, so the only way to get a helper is getInstance, which reuses the one recorded here.
     */
    private FareNormalDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    public static synchronized FareNormalDB getInstance(Context context) {

        // Lazily created on the first call and returned unchanged afterwards; synchronized keeps
        // concurrent first calls from building two helpers.
        if (instance == null) {
            instance = new FareNormalDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INFO);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table and recreates it with no rows, so the fares must be added
        // again after a version bump.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_NORMAL);
        onCreate(db);
    }

    public FareNormal getFareNormal(){
        FareNormal fareNormal                = null;
        SQLiteDatabase fareNormalDB          = getReadableDatabase();
        String getFareNormalQuery            = "SELECT * FROM "+TABLE_FARE_NORMAL;

        if (!fareNormalDB.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(fareNormalDB.getPath(), null);
        }
        Cursor cursor = fareNormalDB.rawQuery(getFareNormalQuery, null);

        // Reads only the first row of the table; an empty table returns null, and any further rows
        // are ignored.
        if (cursor.moveToFirst()) {
            fareNormal = new FareNormal();

            // Each value is found by column name rather than by position, so the column order in
            // CREATE_TABLE_INFO can change without breaking this mapping; the fleet id is stored
            // but not read back.
            fareNormal.set_id(cursor.getString(cursor.getColumnIndex(_ID)));
            fareNormal.setFeeAfterFirstDistance(cursor.getFloat(cursor.getColumnIndex(FEE_AFTER_FIRST_DISTANCE)));
            fareNormal.setMinPreBook(cursor.getInt(cursor.getColumnIndex(MIN_PRE_BOOK)));
            fareNormal.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            fareNormal.setStartingASAP(cursor.getInt(cursor.getColumnIndex(STARTING_ASAP)));
            fareNormal.setFeeTimeOver(cursor.getFloat(cursor.getColumnIndex(FEE_TIME_OVER)));
            fareNormal.setStartingPreBook(cursor.getInt(cursor.getColumnIndex(STARTING_PRE_BOOK)));
            fareNormal.setTimeOver(cursor.getInt(cursor.getColumnIndex(TIME_OVER)));
            fareNormal.setFeeWaiting(cursor.getFloat(cursor.getColumnIndex(FEE_WAITING)));
            fareNormal.setFeeFirstDistance(cursor.getFloat(cursor.getColumnIndex(FEE_FIRST_DISTANCE)));
            fareNormal.setMinASAP(cursor.getInt(cursor.getColumnIndex(MIN_ASAP)));
        }
        cursor.close();
        return fareNormal;
    }

    public void addFareNormal(List<FareNormal> fareNormalList,String fleetId){
        SQLiteDatabase fareNormalDB = getWritableDatabase();
        // Writes one new row per item with no check for an existing _id, so repeated calls without
        // clear leave duplicate fares, and getFareNormal then returns whichever row comes first.
        for(FareNormal fareNormal: fareNormalList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(_ID, fareNormal.get_id());
            contentValues.put(FEE_AFTER_FIRST_DISTANCE, fareNormal.getFeeAfterFirstDistance());
            contentValues.put(MIN_PRE_BOOK, fareNormal.getMinPreBook());
            contentValues.put(NAME, fareNormal.getName());
            contentValues.put(STARTING_ASAP, fareNormal.getStartingASAP());
            contentValues.put(FEE_TIME_OVER, fareNormal.getFeeTimeOver());
            contentValues.put(STARTING_PRE_BOOK, fareNormal.getStartingPreBook());
            contentValues.put(TIME_OVER, fareNormal.getTimeOver());
            contentValues.put(FEE_WAITING, fareNormal.getFeeWaiting());
            contentValues.put(FEE_FIRST_DISTANCE, fareNormal.getFeeFirstDistance());
            contentValues.put(MIN_ASAP, fareNormal.getMinASAP());
            contentValues.put(FLEET_ID, fleetId);
            fareNormalDB.insert(TABLE_FARE_NORMAL, null, contentValues);
        }
    }
    public void clear(){
        SQLiteDatabase fareNormalDB = getWritableDatabase();
        // The "1" where clause is true for every row, so this deletes all stored normal fares
        // regardless of fleet.
        fareNormalDB.delete(TABLE_FARE_NORMAL, "1", null);
    }

}
