/*
 * Caches flat-fare location records in their own SQLite database through one shared helper.
 * addFareLocation appends one row per list item tagged with a fleet id, clear removes every row,
 * and getFareLocation rebuilds a FareLocation from the first row only. Adding does not remove
 * older rows, so replacing the cached set means calling clear before adding.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareLocation;

import java.util.List;

public class FareLocationDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fare_location.db";
    private static FareLocationDB instance         = null;

    private static String TABLE_FARE_LOCATION = "fare_location";

    private String FARE                 = "fare";
    private String FARE_FLAT_ID         = "fareFlatId";
    private String ROUTES               = "routes";
    private String FROM_ZIP_CODE        = "fromZipCode";
    private String TO_ZIP_CODE          = "toZipCode";
    private String FLEET_ID       = "fleetId";

    String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FARE_LOCATION + "(" + FARE + " TEXT,"+ FARE_FLAT_ID + " TEXT," + ROUTES + " TEXT," + FROM_ZIP_CODE + " TEXT," + TO_ZIP_CODE + " TEXT," + FLEET_ID +" TEXT)";

    /**
     * Private, so instances come only through getInstance; the constructor also records itself as
     * the shared instance.
     */
    private FareLocationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    public static synchronized FareLocationDB getInstance(Context context) {

        // Built lazily on the first call and reused afterwards; synchronized stops two first
        // callers from creating two helpers.
        if (instance == null) {
            instance = new FareLocationDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INFO);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so cached fares must be
        // fetched and added again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_LOCATION);
        onCreate(db);
    }

    public FareLocation getFareLocation(){
        FareLocation fareLocation = null;
        SQLiteDatabase fareLocationDB = getReadableDatabase();
        String getFareLocationQuery = "SELECT * FROM "+TABLE_FARE_LOCATION;

        if (!fareLocationDB.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(fareLocationDB.getPath(), null);
        }
        Cursor cursor = fareLocationDB.rawQuery(getFareLocationQuery, null);

        // Only the first row is read; with several rows stored, the others are ignored, and an
        // empty table returns null.
        if (cursor.moveToFirst()) {
            fareLocation = new FareLocation();

            // Columns are looked up by name, so the order of columns that SELECT * returns does
            // not matter; the fleet id column is not read back.
            fareLocation.setFare(cursor.getFloat(cursor.getColumnIndex(FARE)));
            fareLocation.setRoutes(cursor.getString(cursor.getColumnIndex(ROUTES)));
            fareLocation.setFareFlatId(cursor.getString(cursor.getColumnIndex(FARE_FLAT_ID)));
            fareLocation.setFromZipCode(cursor.getString(cursor.getColumnIndex(FROM_ZIP_CODE)));
            fareLocation.setToZipCode(cursor.getString(cursor.getColumnIndex(TO_ZIP_CODE)));
        }
        cursor.close();
        return fareLocation;
    }

    public void addFareLocation(List<FareLocation> fareLocationList, String fleetId){
        SQLiteDatabase fareLocationDB = getWritableDatabase();
        // Each item becomes a new row with no duplicate check, so adding the same list twice
        // stores every record twice; an empty list writes nothing.
        for(FareLocation fareLocation: fareLocationList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FARE, fareLocation.getFare());
            contentValues.put(ROUTES, fareLocation.getRoutes());
            contentValues.put(FARE_FLAT_ID, fareLocation.getFareFlatId());
            contentValues.put(FROM_ZIP_CODE, fareLocation.getFromZipCode());
            contentValues.put(TO_ZIP_CODE, fareLocation.getToZipCode());
            contentValues.put(FLEET_ID, fleetId);
            fareLocationDB.insert(TABLE_FARE_LOCATION, null, contentValues);
        }
    }
    public void clear(){
        SQLiteDatabase fareLocationDB = getWritableDatabase();
        // The where clause "1" matches every row, so all cached fares are removed.
        fareLocationDB.delete(TABLE_FARE_LOCATION, "1", null);
    }

}
