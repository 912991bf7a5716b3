/*
 * Caches one fleet's fare settings in a local SQLite table of integer columns plus a fleet id,
 * reached through the single shared helper that getInstance returns. addFleetFare writes a
 * FleetFare and its CancellationPolicy as one row, and getFleetFare rebuilds both from the first
 * row. updateTips and getTips touch only the tips column. Any version change and clear both wipe
 * the stored fare, after which getFleetFare returns null and getTips returns 0 until a fare is
 * added again.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.CancellationPolicy;
import com.mivitra.taxi.client.core.model.fleet.FleetFare;

public class FleetFareDB extends SQLiteOpenHelper{
	// Database Name
	private static final String DATABASE_NAME = "fleet_fare.db";
	// database version
	private static final int DATABASE_VERSION = 3;
	
	// Database tables
	private static String TABLE_FLEET_FARE = "fleet_fare";
	/**
	 * Set in the constructor and in getInstance, so every caller shares one helper and one open
	 * database.
	 */
	private static FleetFareDB instance = null;
	// info column
	private String AIRPORT_SURCHARGE = "airportSurcharge";
	private String HEAVY_TRAFFIC_SURCHARGE = "heavyTrafficSurcharge";
	private String TIPS = "tips";
	private String RUSH_HOUR = "rushHour";
	private String RUSH_HOUR_SURCHARGE = "rushHourSurcharge";
	private String FLEET_ID= "fleetId";
	private String CP_VALUE= "cp_value";
	private String CP_TIME= "cp_time";
	private String CP_DURATION= "cp_duration";
	/**
	 * Readers look columns up by name, so the column order here does not matter to them.
	 */
	String CREATE_TABLE_INFO  = "CREATE TABLE " + TABLE_FLEET_FARE + "("
					+ AIRPORT_SURCHARGE + " INTEGER,"
					+ HEAVY_TRAFFIC_SURCHARGE + " INTEGER,"
	        		+ TIPS + " INTEGER,"
	        		+ RUSH_HOUR + " INTEGER,"
	        		+ RUSH_HOUR_SURCHARGE + " INTEGER,"
	        		+ CP_VALUE + " INTEGER,"
	        		+ CP_TIME + " INTEGER,"
	        		+ CP_DURATION + " INTEGER,"
	        		+ FLEET_ID + " TEXT" + ")";
	private FleetFareDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * Synchronized so that two threads cannot each create a helper; only the context from the
	 * first call is used, and later ones are ignored.
	 */
	public synchronized static FleetFareDB getInstance (Context context)
	{
		if(instance == null)
		{
			instance = new FleetFareDB(context);
		}
		return instance;
		
	}
	
	// Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Also called from onUpgrade after the drop, so the table always comes back empty.
        db.execSQL(CREATE_TABLE_INFO);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_FARE);
 
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Returns null when the table has no row; with more than one row, only the first one the query
     * returns is used.
     */
    public FleetFare getFleetFare()
    {
		FleetFare fleetFare = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT * FROM " + TABLE_FLEET_FARE;
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
		if (cursor.moveToFirst()) {
			fleetFare = new FleetFare();
			fleetFare.setRushHour(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR)));
			fleetFare.setAirportSurcharge(cursor.getInt(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
			fleetFare.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
			fleetFare.setHeavyTrafficSurcharge(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_SURCHARGE)));
			fleetFare.setRushHourSurcharge(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_SURCHARGE)));
			// The three cp_ columns go to the constructor in the order value, time, duration,
			// which matches the getters addFleetFare stores them from.
			CancellationPolicy cp = new CancellationPolicy(cursor.getInt(cursor.getColumnIndex(CP_VALUE)),cursor.getInt(cursor.getColumnIndex(CP_TIME)),cursor.getInt(cursor.getColumnIndex(CP_DURATION)));
			fleetFare.setCancellationPolicy(cp);
		}
		cursor.close();
		return fleetFare;
    }
	
	/**
	 * Inserts a new row on each call, and never updates one. fleetFare and its cancellation policy
	 * must be non-null, because their getters are called directly.
	 */
	public void addFleetFare(FleetFare fleetFare, String fleetId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RUSH_HOUR, fleetFare.getRushHour());
		values.put(AIRPORT_SURCHARGE, fleetFare.getAirportSurcharge());
		values.put(TIPS, fleetFare.getTips());
		values.put(HEAVY_TRAFFIC_SURCHARGE, fleetFare.getHeavyTrafficSurcharge());
		values.put(RUSH_HOUR_SURCHARGE, fleetFare.getRushHourSurcharge());
		values.put(CP_VALUE, fleetFare.getCancellationPolicy().getValue());
		values.put(CP_TIME, fleetFare.getCancellationPolicy().getTimes());
		values.put(CP_DURATION, fleetFare.getCancellationPolicy().getDuration());
		values.put(FLEET_ID, fleetId);
		db.insert(TABLE_FLEET_FARE, null, values);
	}

    /**
     * No where clause is given, so the tip is set in every row, and nothing is written on an empty
     * table. SQLite's INTEGER affinity stores a numeric string such as "15" as the number 15,
     * which getTips then reads with getInt.
     */
    public void updateTips(String tip)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIPS, tip);
        database.update(TABLE_FLEET_FARE, values, null, null);
    }
    /**
     * Returns 0 both when no row exists and when the stored tip is 0.
     */
    public int getTips()
    {
        int tip = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String CHECK_EXIST_QUERY = "SELECT " + TIPS + " from " + TABLE_FLEET_FARE;

        if(!db.isOpen())
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);

        Cursor c = db.rawQuery(CHECK_EXIST_QUERY, null);
        if(c.moveToFirst())
            tip = c.getInt(0);
        c.close();

        return tip;
    }
    
    public void clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of "1" matches every row, so the table is emptied while its schema stays.
		db.delete(TABLE_FLEET_FARE, "1", null);
	}
}
