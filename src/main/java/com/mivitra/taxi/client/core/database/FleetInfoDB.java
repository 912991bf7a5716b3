/*
 * Keeps a fleet's profile and its payment methods in two SQLite tables behind one shared helper
 * from getInstance. addFleetInfo upserts the profile as a single row, turning the
 * additional-service object into JSON with Gson, and passes any payment list to addPaymentMethods,
 * which replaces the whole payment table. The single-column getters each read the first profile
 * row and fall back to null, 0 or false when the table is empty. The payment queries filter either
 * by the active flag or by type. onUpgrade migrates in place only for the version pairs 8→9, 9→10
 * and 8→10, and any other change recreates both tables empty.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class FleetInfoDB extends SQLiteOpenHelper{
	// Database Name
	private static final String DATABASE_NAME = "fleet_info.db";
	
	/**
	 * Raising this runs onUpgrade, and only the 8→9, 9→10 and 8→10 steps keep data. Any other
	 * step, 10→11 among them, falls to the drop branch and empties both tables.
	 */
	private static final int DATABASE_VERSION = 11;
	
	// Database tables
	private static String TABLE_FLEET_INFO = "fleet_info";
	private static String TABLE_PAYMENT_METHOD = "payment_methods";
	
	/**
	 * Set in the constructor and in getInstance, so every caller shares one helper and one open
	 * database.
	 */
	private static FleetInfoDB instance = null;
	// info column
	private String FLEET_ID = "fleetId";
	private String NAME = "name";
	private String PHONE = "phone";
    private String TIP_ACTIVE = "tipActive";
    private String HOME_HEADING = "homeHeading";
	private String UNIT_DISTANCE = "unitDistance";
	private String C_SYMBOL  = "C_symbol";
	private String C_ISO  = "C_iso";
	private String ADDITIONAL_SERVICE = "additionalService";
	private String MAXIMUM_BOOK_AHEAD = "maximumBookAhead";
    private String GOOGLE_ADDRESS = "googleAddress";
	/**
	 * Profile table, kept to one row by addFleetInfo, which updates first and inserts only when
	 * nothing was updated.
	 */
	String CREATE_TABLE_INFO  = "CREATE TABLE " + TABLE_FLEET_INFO + "("
					+ FLEET_ID + " TEXT,"
					+ NAME + " TEXT,"
					+ PHONE + " TEXT,"
	        		+ UNIT_DISTANCE + " INTEGER,"
	        		+ C_SYMBOL + " TEXT,"
	        		+ C_ISO + " TEXT,"
	        		+ MAXIMUM_BOOK_AHEAD + " INTEGER,"
	        		+ ADDITIONAL_SERVICE + " TEXT,"
                    + TIP_ACTIVE + " INTEGER,"
                    + HOME_HEADING + " TEXT,"
                    + GOOGLE_ADDRESS + " INTEGER"
					+ ")";
	
	//payment column
	private String P_IS_ACTIVE = "P_isActive";
	private String P_TYPE = "p_type";
	private String P_GATEWAY = "p_gateway";
    private String P_CORPORATE_NAME = "corporateName";
	/**
	 * One row per payment method; P_isActive holds the 1 or 0 that addPaymentMethods writes.
	 */
	String CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE  = "CREATE TABLE " + TABLE_PAYMENT_METHOD + "("
					+ P_TYPE + " TEXT,"
					+ P_GATEWAY + " TEXT,"
                    + P_CORPORATE_NAME + " TEXT,"
					+ P_IS_ACTIVE + " INTEGER"
					+ ")";
	
	private FleetInfoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * Synchronized so that only one helper is ever built; the context from the first call is kept,
	 * and later ones are ignored.
	 */
	public synchronized static FleetInfoDB getInstance (Context context)
	{
		if(instance == null)
		{
			instance = new FleetInfoDB(context);
		}
		return instance;
		
	}
	
	// Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created together, and the fallback branch of onUpgrade calls this again
        // after dropping them.
        db.execSQL(CREATE_TABLE_INFO);
        db.execSQL(CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE);
    }
    
      // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	String query;
    	// Branches match exact version pairs, so a single 8→10 call must apply both earlier steps;
    	// that is why the third branch repeats the first two.
    	if(oldVersion == 8 && newVersion == 9)
    	{
    		query = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + TIP_ACTIVE + " INTEGER";
    		db.execSQL(query);
    		query = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + HOME_HEADING + " TEXT";
    		db.execSQL(query);
    	}
        else if(oldVersion == 9 && newVersion == 10)
        {
            query = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_CORPORATE_NAME + " INTEGER";
            db.execSQL(query);
        }
        else if(oldVersion == 8 && newVersion == 10)
        {
            query = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + TIP_ACTIVE + " INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + HOME_HEADING + " TEXT";
            db.execSQL(query);
            query = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_CORPORATE_NAME + " INTEGER";
            db.execSQL(query);
        }
    	else
    	{
            // Drop older tables if existed
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_INFO);
        	// After this drop, the profile and the payment methods stay empty until addFleetInfo
        	// runs again.
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
            // Create tables again
            onCreate(db);
    	}
    }
    
    /**
     * Each single-value getter follows this pattern: select one column from the profile table,
     * read the first row, and return the starting value when there is no row.
     */
    public String getCurrencyISO() {
		String iso = null;
        SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT " + C_ISO + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
		if (cursor.moveToFirst()) {
			iso = cursor.getString(0);
		}
		cursor.close();
		return iso;
	}
    
    /**
     * Read with getInt and widened to long; returns 0 when no profile is stored.
     */
    public long getMaximumBookAhead() {
		long day = 0;
        SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT " + MAXIMUM_BOOK_AHEAD + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
		if (cursor.moveToFirst()) {
			day = cursor.getInt(0);
		}
		cursor.close();
		return day;
	}

    /**
     * Returns the integer that addFleetInfo stored from FleetInfo.getGoogleAddress, or 0 when
     * there is no row.
     */
    public int getGoogleAddressFormat()
    {
        int ggAddFormat = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String CHECK_EXIST_QUERY = "SELECT " + GOOGLE_ADDRESS + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);

        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
        if (cursor.moveToFirst()) {
            ggAddFormat = cursor.getInt(0);
        }
        cursor.close();
        return ggAddFormat;
    }
	public String getPhone() {
		String phone = null;
        SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();
		return phone;
	}

    public String getHomeHeading() {
        String home = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String CHECK_EXIST_QUERY = "SELECT " + HOME_HEADING + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
        if (cursor.moveToFirst()) {
            home = cursor.getString(0);
        }
        cursor.close();
        return home;
    }

    /**
     * Any positive stored value counts as active; addFleetInfo writes only 1 or 0.
     */
    public boolean isTipActive()
    {
        boolean isActive = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String CHECK_EXIST_QUERY = "SELECT " + TIP_ACTIVE + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
        if (cursor.moveToFirst()) {
            if(cursor.getInt(0) > 0)
                isActive = true;
            else
                isActive = false;
        }
        cursor.close();
        return isActive;
    }
	
	/**
	 * update with no where clause returns the number of rows changed, and 0 means the table is
	 * empty, so the same values are inserted instead. That way this method leaves at most one
	 * profile row. The currency must be non-null. fleetId and unitDistance are never written here,
	 * so a fresh row leaves them null.
	 */
	public void addFleetInfo(FleetInfo info)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(C_SYMBOL, info.getCurrency().getSymbol());
	  	values.put(C_ISO, info.getCurrency().getIso());
	    values.put(NAME, info.getName());
	    values.put(PHONE, info.getPhone());
	    values.put(MAXIMUM_BOOK_AHEAD, info.getMaximumBookAhead());
        values.put(TIP_ACTIVE, info.isTipActive() ? 1 : 0);
        values.put(HOME_HEADING, info.getHomeHeading());
        values.put(GOOGLE_ADDRESS, info.getGoogleAddress());
	    // When the service is null the column is left out of the values, so an update keeps the
	    // JSON that was stored before.
	    if(info.getAdditionalService() != null)
	    {
			Gson gson = new Gson();
			String additionalService = gson.toJson(info.getAdditionalService());
			values.put(ADDITIONAL_SERVICE, additionalService);
	    }
   		int result = db.update(TABLE_FLEET_INFO, values, null, null);
   		if(result == 0)
   		{
   			db.insert(TABLE_FLEET_INFO, null, values);
   		}
   		// A null list leaves the stored payment methods as they are, while an empty list clears
   		// them through addPaymentMethods.
   		if(info.getPaymentClearanceHouses() != null)
   		{
   			addPaymentMethods(info.getPaymentClearanceHouses());
   		}
	}

	/**
	 * Returns null when there is no row or when the stored text is null or empty. Otherwise Gson
	 * rebuilds the object from the JSON that addFleetInfo or updateAdditionalService wrote.
	 */
	public FleetInfo.AdditionalService getAdditionalService()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT " + ADDITIONAL_SERVICE + " FROM " + TABLE_FLEET_INFO;
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
        FleetInfo.AdditionalService service = null;
		if (cursor.moveToFirst()) 
		{
			String additionalService = cursor.getString(0);
			if(!TextUtils.isEmpty(additionalService))
			{
				Gson gson = new Gson();
				service = gson.fromJson(additionalService, FleetInfo.AdditionalService.class);
			}
		}
		cursor.close();
		return service;
	}
	
	/**
	 * True as soon as one row is both active and of type 'credit'; finding the first match is
	 * enough.
	 */
	public boolean isRequireCreditCardBooking()
	{
		SQLiteDatabase database = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE + " =1 and " + P_TYPE + "='credit'";
        if(!database.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }         
        Cursor c = database.rawQuery(CHECK_EXIST_QUERY, null);
        boolean isActive = false;
        if (c.moveToFirst()) {
        	isActive = true;
		}
		c.close();
		return isActive;
	}
	
	/**
	 * Deletes every existing method first, so the table mirrors the given list, and methods must
	 * be non-null for the loop. One ContentValues is reused, and each pass overwrites all four
	 * keys before inserting, so no value carries over from the previous method.
	 */
	public void addPaymentMethods(List<PaymentMethod> methods)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_PAYMENT_METHOD, "1", null);
		ContentValues values = new ContentValues();
		for (PaymentMethod paymentMethod: methods)
		{
			values.put(P_TYPE, paymentMethod.getType());
			values.put(P_IS_ACTIVE, paymentMethod.isActive() ? 1:0);
			values.put(P_GATEWAY, paymentMethod.getGateway());
            values.put(P_CORPORATE_NAME, paymentMethod.getCorporateName());
			database.insert(TABLE_PAYMENT_METHOD, null, values);
		}
	}

	/**
	 * Returns null rather than an empty list when no method is active. setActive(true) is correct
	 * because the query returns only rows with P_isActive = 1.
	 */
	public List<PaymentMethod> getListPaymentMethod ()
	{
		List<PaymentMethod> listPayMeth = null;
        SQLiteDatabase db = this.getReadableDatabase();		
		String CHECK_EXIST_QUERY = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE + " = " + 1;
		if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
		Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, null);
		if (cursor.moveToFirst()) 
		{
			listPayMeth = new ArrayList<PaymentMethod>();
			// moveToNext at the end of the body moves to the next row until isAfterLast ends the
			// loop.
			while(cursor.isAfterLast() == false)
		    {
                PaymentMethod pm = new PaymentMethod();
                pm.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
                pm.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
                pm.setCorporateName(cursor.getString(cursor.getColumnIndex(P_CORPORATE_NAME)));
                pm.setActive(true);
                listPayMeth.add(pm);
		        cursor.moveToNext(); // next item
		    }
		}
		cursor.close();
		return listPayMeth;
	}
	
	/**
	 * Matches on type whatever the active state and uses the first match; the type is bound as a
	 * parameter, and a null type becomes the text "null". Active is true only when the stored flag
	 * is exactly 1.
	 */
	public PaymentMethod getPaymentMethod(String type) {
		PaymentMethod pm = null;
        SQLiteDatabase db = this.getReadableDatabase();
		String CHECK_EXIST_QUERY = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_TYPE + " =?";
        if(!db.isOpen())
        {
        	SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }        
        Cursor cursor = db.rawQuery(CHECK_EXIST_QUERY, new String[]{String.valueOf(type)});
		if (cursor.moveToFirst()) {
			pm = new PaymentMethod();
			pm.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
			pm.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
			pm.setActive(cursor.getInt(cursor.getColumnIndex(P_IS_ACTIVE)) == 1);
			cursor.close();
		}
		else
			cursor.close();
		return pm;
	}
	/**
	 * Empties both tables while keeping their schema; the getters then return their fallback
	 * values.
	 */
	public void clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLEET_INFO, "1", null);
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
	}
    /**
     * Writes the string into every profile row. Because update never inserts, this returns false
     * when no profile row exists yet.
     */
    public boolean updateAdditionalService(String addition)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADDITIONAL_SERVICE, addition);
        int result=db.update(TABLE_FLEET_INFO, values, null, null);
        if(result==0)
            return false;
        return true;
    }
    /**
     * Serializes with Gson and passes the JSON to the string overload, whose result is discarded.
     * A null service changes nothing here, whereas passing null to the string overload would store
     * NULL.
     */
    public void updateAdditionalService(FleetInfo.AdditionalService additionalService)
    {
        if(additionalService != null)
        {
            Gson gson = new Gson();
            String addition = gson.toJson(additionalService);
            updateAdditionalService(addition);
        }

    }
}
