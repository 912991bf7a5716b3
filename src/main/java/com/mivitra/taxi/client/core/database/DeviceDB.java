/*
 * Keeps device settings in one row of a single-table SQLite database: server and map addresses,
 * fleet id, image URL, map token, phone number and country, device token, IMEI, last known
 * location and an app-update reminder flag. Each add method updates every row and inserts only
 * when the update touches nothing, so the shown methods never add a second row. Each getter reads
 * the first row and falls back to a built-in default or null when the table is empty. One shared
 * helper instance is returned by getInstance.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

public class DeviceDB extends SQLiteOpenHelper {

	/**
	 * Bumping this number runs onUpgrade on installed databases, and most version pairs there wipe
	 * the stored row.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "device.db";
	
	
	private static final String DEVICE_TABLE_NAME = "device";
	private final String FLEET_ID = "fleetId";
	private final String SERVER_IMAGE = "server_image";
	private final String SERVER = "server";
	private final String SERVER_LOCATION = "server_location";
	private final String LAST_LOCATION_LAT = "lat";
	private final String LAST_LOCATION_LNG = "lng";
	private final String REMINDED = "remided";
	private final String APP_REVISION_REMIND = "app_rv_rm";
	private final String DEVICE_IMEI = "device_imei";
	private final String PHONE_NUMBER = "phone_number";
	private final String COUNTRY = "country";
	private final String DEVICE_TOKEN = "device_token";
    private final String TOKEN_MAP = "tokenMapProvider";
	
	/**
	 * Assigned by the constructor rather than by getInstance, so any DeviceDB constructed directly
	 * also becomes the shared instance.
	 */
	private static DeviceDB instance = null;
	
	/**
	 * Fresh installs get every column here, including the two columns that onUpgrade adds for
	 * older databases.
	 */
	String CREATE_TABLE = "create table "+ DEVICE_TABLE_NAME +"("+FLEET_ID+" TEXT,"+SERVER+" TEXT, "+LAST_LOCATION_LAT+" DOUBLE, "+LAST_LOCATION_LNG+" DOUBLE, "+SERVER_IMAGE+" TEXT, "+REMINDED+" INTEGER, "+APP_REVISION_REMIND+" TEXT, "+DEVICE_IMEI+" TEXT, "+PHONE_NUMBER+" TEXT, "+COUNTRY+" TEXT, "+TOKEN_MAP+" TEXT, "+DEVICE_TOKEN+" TEXT, "+SERVER_LOCATION+" TEXT)";
	
	public DeviceDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * When instance is null this builds a new helper, and the constructor stores it into instance,
	 * so later calls return the same object; synchronized keeps two first callers from building
	 * two helpers.
	 */
	public static synchronized DeviceDB getInstance(Context context) {
		return (instance == null) ? new DeviceDB(context) : instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move from exactly 8 to 10 keeps data, by adding the server-location and map-token
        // columns that version 8 lacks.
        if (oldVersion == 8 && newVersion == 10) {
            String upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + SERVER_LOCATION + " TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + TOKEN_MAP + " TEXT";
            db.execSQL(upgradeQuery);
        } else {
            // Ko cần save lại gì hết
            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE_NAME);
            // Any other pair, for example 9 to 10, drops the table and rebuilds it empty, so every
            // stored setting is lost.
            onCreate(db);
        }
	}
	
	/**
	 * Falls back to opening the helper's database file by its path when the helper hands back a
	 * connection that is no longer open; synchronized on this helper.
	 */
	private synchronized SQLiteDatabase getWritableSQLDatabase(){
		SQLiteDatabase deviceDB = getWritableDatabase();
		if (!deviceDB.isOpen()) {
			deviceDB = SQLiteDatabase.openOrCreateDatabase(deviceDB.getPath(), null);
		}
		return deviceDB;
	}
	
	
	private synchronized SQLiteDatabase getReadableSQLDatabase(){
		SQLiteDatabase deviceDBTable = getReadableDatabase();
		if (!deviceDBTable.isOpen()) {
			deviceDBTable = SQLiteDatabase.openOrCreateDatabase(deviceDBTable.getPath(), null);
		}
		return deviceDBTable;
	}

	public void addTestingInfo(String server, String fleetId, String serverLocation){
		SQLiteDatabase deviceDB = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SERVER, server);
		values.put(FLEET_ID, fleetId);
        values.put(SERVER_LOCATION, serverLocation);
		// A null where clause updates every row, so a return of 0 means the table is empty and the
		// values are inserted as the first row instead.
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

    public void addMapToken(String token){
        SQLiteDatabase deviceDB = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TOKEN_MAP, token);
        int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
        if (updateReturn == 0) {
            deviceDB.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

	public void addImageUrl(String imageUrl, String token){
		SQLiteDatabase deviceDB = getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(SERVER_IMAGE, imageUrl);
        values.put(TOKEN_MAP, token);
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
            // The insert branch also seeds the default server address and fleet id, so getServer
            // and getFleetId see them once the first row exists.
            values.put(SERVER, "https://dispatch.example:443");
            values.put(FLEET_ID, "avionic");
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);
		}
	}
	
	/**
	 * location must be non-null; only latitude and longitude are stored, and accuracy, time and
	 * provider are not.
	 */
	public void addLastKnownLocation(final Location location){
		SQLiteDatabase deviceDB = getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(LAST_LOCATION_LAT, location.getLatitude());
		values.put(LAST_LOCATION_LNG, location.getLongitude());
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);
		}
	}
	
	public void addFleetCode(String fleetCode){
		SQLiteDatabase deviceDB = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FLEET_ID, fleetCode);
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
            values.put(SERVER, "https://dispatch.example:443");
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);	
		}
	}
	
	public void setAppUpdateReminded(){
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(REMINDED, 1);
		// This version string must match the literal compared in isUpdateAppReminded, or the
		// reminder will read back as not given.
		values.put(APP_REVISION_REMIND, "3.2.0");
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
            values.put(SERVER, "https://dispatch.example:443");
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);				
		}
	}
	
	public boolean isUpdateAppReminded(){
		boolean isUpdateAppReminded = false;
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ REMINDED + ", " + APP_REVISION_REMIND +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// True only when both the flag is 1 and the stored revision equals the same string
			// written by setAppUpdateReminded; an empty table yields false.
			if (cursor.getInt(0) == 1 && cursor.getString(1).equals("3.2.0")) {
				isUpdateAppReminded = true;
			}else {
				isUpdateAppReminded = false;
			}
		}
		cursor.close();
		return isUpdateAppReminded;
	}
	
	public void addPhoneNumberAndCountry(String phoneNumber, String country){
		SQLiteDatabase deviceDB = getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(PHONE_NUMBER, phoneNumber);
		values.put(COUNTRY, country);
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);	
		}
	}
	
	public void addDeviceToken(String deviceTK){
		SQLiteDatabase deviceDB = getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(DEVICE_TOKEN, deviceTK);
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);	
		}
	}
	
	public void addDeviceIMEI(String imei){
		SQLiteDatabase deviceDB = getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(DEVICE_IMEI, imei);
		int updateReturn = deviceDB.update(DEVICE_TABLE_NAME, values, null, null);
		if (updateReturn == 0) {
			deviceDB.insert(DEVICE_TABLE_NAME, null, values);	
		}
	}
	
	public String[] getPhoneNumberAndCountry(){
		String[] phoneCountry = null;
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ PHONE_NUMBER + "," + COUNTRY +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// Index 0 holds the phone number and index 1 the country; null is returned when the
			// table has no row.
			phoneCountry = new String[3];
			phoneCountry[0] = cursor.getString(0);
			phoneCountry[1] = cursor.getString(1);
		}
		cursor.close();
		return phoneCountry;
	}
	
	public String getDeviceToken(){
		String token = null;
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ DEVICE_TOKEN +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			token = cursor.getString(0);
		}
		cursor.close();
		return token;
	}
	
	
	public String getDeviceIMEI(){
		String imei = null;
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ DEVICE_IMEI +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			imei = cursor.getString(0);
		}
		cursor.close();
		return imei;
	}
	
	public String getServer(){
        // The default is used only when the table is empty; if the row exists but the server
        // column is null, null is returned.
        String server = "https://dispatch.example:443";
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ SERVER +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			server = cursor.getString(0);
		}
		cursor.close();

		return server;
	}

    public String getServerLocation(){
        String server = "https://maps.example:443";
        SQLiteDatabase deviceDB = getReadableSQLDatabase();
        String query = "select "+ SERVER_LOCATION +" from "+ DEVICE_TABLE_NAME;
        Cursor cursor = deviceDB.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Unlike getServer, a null or empty stored value also falls back to the default map
            // address.
            if(!TextUtils.isEmpty(cursor.getString(0))){
                server = cursor.getString(0);
            }
        }
        cursor.close();
        return server;
    }
	
	public String getFleetId(){
		// As with getServer, the default applies only to an empty table, not to a row whose fleet
		// column is null.
		String fleetId = "avionic";
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ FLEET_ID +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			fleetId = cursor.getString(0);
		}
		
		cursor.close();
		
		return fleetId;
	}
	
	public synchronized String getImageUrl(){
		// Defaults to the dispatch server address, not to an image address, when no row exists.
		String server = "https://dispatch.example:443";
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ SERVER_IMAGE +" from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			server = cursor.getString(0);
		}
		
		cursor.close();
		

		return server;
	}

    public synchronized String getTokenMap(){
        String token = null;
        SQLiteDatabase deviceDB = getReadableSQLDatabase();
        String query = "select "+ TOKEN_MAP +" from "+ DEVICE_TABLE_NAME;
        Cursor cursor = deviceDB.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            token = cursor.getString(0);
        }

        cursor.close();


        return token;
    }

	public String[] getTestingInfo(){

		// Index 0 is the server, index 1 the fleet id and index 2 the server location, each
		// starting at its default.
		String[] values = {"https://dispatch.example:443", "avionic", "https://maps.example:443"};

		SQLiteDatabase database = getReadableSQLDatabase();
		String query = "select " + SERVER + ", " + FLEET_ID + ", " + SERVER_LOCATION + " from "+ DEVICE_TABLE_NAME;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// The first two entries are overwritten whenever a row exists, even with null.
			values[0] = cursor.getString(0);
			values[1] = cursor.getString(1);
            // Only the location entry keeps its default when the stored value is null or empty.
            if(!TextUtils.isEmpty(cursor.getString(2))){
                values[2] = cursor.getString(2);
            }
		}

		cursor.close();

		return values;
	}
	
	public Location getLastKnownLocation(){
		Location lastLocation = null;
		SQLiteDatabase deviceDB = getReadableSQLDatabase();
		String query = "select "+ LAST_LOCATION_LAT + "," + LAST_LOCATION_LNG + " from "+ DEVICE_TABLE_NAME;
		Cursor cursor = deviceDB.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// A pair that reads as 0,0 is treated as no saved location and yields null; for
			// example 0 and 105.8 still builds a Location, because only one coordinate needs to be
			// non-zero.
			if (cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0) {
				lastLocation = new Location("");
				lastLocation.setLatitude(cursor.getDouble(0));
				lastLocation.setLongitude(cursor.getDouble(1));
				// The cursor is closed on each of the three branches before returning.
				cursor.close();
			} else {
				cursor.close();
			}

		} else {
			cursor.close();
		}
		
		return lastLocation;
	}
}
