/*
 * Keeps an on-device SQLite table of pickup and destination addresses plus one home slot and one
 * frequent slot, each row tagged by an integer type column. Writers build ContentValues from a
 * BookingLocation and split its geo array {lng, lat} into separate lat and lng columns; readers
 * rebuild the array in that same order. Home and frequent are upserted: the row of that type is
 * updated, or a new row is inserted when the update matched nothing. Recent entries are appended
 * only for addresses not yet stored, and one older recent row may be pruned per insert. Queries
 * filter on the literal type values 1 and 2 (recent), 3 (home) and 4 (frequent), so the
 * BookingLocation type constants written must hold those values.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.util.ArrayList;
import java.util.List;

public class RecentLocationDB extends SQLiteOpenHelper {
	Context mContext;
	private final String ADDRESS = "address";
	private final String ZIP_CODE = "zipCode";
	private final String LOCATION_LAT = "lat";
	private final String LOCATION_LNG = "lng";
	private final String CITY = "city";
	private final String ID = "id";
	private final String TYPE = "type";
	private static final String RECENT_LOCATION_TABLE_NAME = "recentlocation";
	private static final String DATABASE_NAME = "recentlocation.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Set by the constructor rather than by getInstance, so any construction, direct or through
	 * getInstance, becomes the shared helper.
	 */
	private static RecentLocationDB instance = null;

	/**
	 * The id column autoincrements, so ids only grow and a larger id always means a later insert.
	 * lat and lng are declared DOUBLE, which gives them real affinity in SQLite.
	 */
	String CREATE_TABLE = "create table "
			+ RECENT_LOCATION_TABLE_NAME
			+ "("+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"				
			+ ADDRESS + " TEXT," + ZIP_CODE + " TEXT, "
			+ LOCATION_LAT + " DOUBLE, " + LOCATION_LNG + " DOUBLE, " + CITY + " TEXT, " + TYPE + " INTEGER)";

	/**
	 * Returns the cached helper, or builds one when none exists; the new helper stores itself in
	 * instance from its constructor, so later calls get that same object. Synchronized, so two
	 * first calls on different threads cannot both construct.
	 */
	public static synchronized RecentLocationDB getInstance(Context context) {
		if (instance == null) {
			return new RecentLocationDB(context);
		}
		return instance;
	}

	public RecentLocationDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Any version bump wipes every saved location, home and frequent included, because the table
	 * is rebuilt empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + RECENT_LOCATION_TABLE_NAME);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Takes the helper's writable database and, if that handle is no longer open, opens the same
	 * file directly by its path with no cursor factory.
	 */
	private synchronized SQLiteDatabase getWritableSQLDatabase() {
		SQLiteDatabase database = this.getWritableDatabase();
		if(!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
		}
		return database;
	}

	private synchronized SQLiteDatabase getReadableSQLDatabase() {
		SQLiteDatabase database = this.getWritableDatabase();
		if(!database.isOpen()){
			database = SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
		}
		return database;
	}

	/**
	 * Upserts home and frequent in one call. A null location, or one with an empty address, leaves
	 * its slot as it was, so this method can never clear a slot.
	 */
	public void addHomeAndFrequentLocation(BookingLocation home, BookingLocation frequent) {
		SQLiteDatabase db = this.getWritableDatabase();
		if(home != null && !TextUtils.isEmpty(home.getAddress())) {
			ContentValues values = new ContentValues();
			values.put(ZIP_CODE, home.getZipCode());
			values.put(ADDRESS, home.getAddress());
			// geo is {lng, lat}: index 1 goes to the lat column and index 0 to lng, and getHome
			// reverses this.
			values.put(LOCATION_LAT, home.getGeo()[1]);
			values.put(LOCATION_LNG, home.getGeo()[0]);
			values.put(CITY, home.getCity());
			values.put(TYPE, BookingLocation.TYPE_HOME);

			// The update rewrites every row with type 3; a result of 0 means no home row exists
			// yet, so the insert below creates one.
			int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 3", null);
			if(result == 0) {
				db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
			}
		}
		if(frequent != null && !TextUtils.isEmpty(frequent.getAddress())) {
			ContentValues values2 = new ContentValues();
			values2.put(ZIP_CODE, frequent.getZipCode());
			values2.put(ADDRESS, frequent.getAddress());
			values2.put(LOCATION_LAT, frequent.getGeo()[1]);
			values2.put(LOCATION_LNG, frequent.getGeo()[0]);
			values2.put(CITY, frequent.getCity());
			values2.put(TYPE, BookingLocation.TYPE_FREQUENT);

			int result = db.update(RECENT_LOCATION_TABLE_NAME, values2, "type = 4", null);
			if(result == 0) {
				db.insert(RECENT_LOCATION_TABLE_NAME, null, values2);
			}
		}
	}

	/**
	 * Unlike addHomeAndFrequentLocation, this does not check for null; a null home or geo throws.
	 */
	public void addHome(BookingLocation home) {
		// The address is not checked for emptiness either, so a blank address still replaces the
		// home row.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ZIP_CODE, home.getZipCode());
		values.put(ADDRESS, home.getAddress());
		values.put(LOCATION_LAT, home.getGeo()[1]);
		values.put(LOCATION_LNG, home.getGeo()[0]);
		values.put(CITY, home.getCity());
		values.put(TYPE, BookingLocation.TYPE_HOME);

		int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 3", null);
		if(result == 0) {
			db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
		}
	}

	/**
	 * Frequent counterpart of addHome: there is no null or empty-address check, and the update on
	 * literal type 4 falls back to an insert when no row matched.
	 */
	public void addFrequent(BookingLocation frequent) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values2 = new ContentValues();
		values2.put(ZIP_CODE, frequent.getZipCode());
		values2.put(ADDRESS, frequent.getAddress());
		values2.put(LOCATION_LAT, frequent.getGeo()[1]);
		values2.put(LOCATION_LNG, frequent.getGeo()[0]);
		values2.put(CITY, frequent.getCity());
		values2.put(TYPE, BookingLocation.TYPE_FREQUENT);

		int result = db.update(RECENT_LOCATION_TABLE_NAME, values2, "type = 4", null);
		if(result == 0) {
			db.insert(RECENT_LOCATION_TABLE_NAME, null, values2);
		}
	}

	/**
	 * Records a booking's pickup and, when present, its destination as recent rows. Any address
	 * already stored under any type, home and frequent included, is skipped. getPickup() is used
	 * without a null check.
	 */
	public void addRecentLocation(Book book) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Lists the ids of recent rows (types 1 and 2). It is opened before either insert and is
		// used only to choose a row to prune.
		String query = "select id from recentlocation WHERE type = 1 OR type = 2";
		Cursor cursor = db.rawQuery(query, null);
		// Looks for an exact address match across the whole table; String.valueOf turns a null
		// address into the text "null".
		Cursor dataCursor = db.rawQuery("SELECT id FROM recentlocation WHERE "+ADDRESS+"= ?", new String[]{String.valueOf(book.getPickup().getAddress())});
		if(!dataCursor.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put(ZIP_CODE, book.getPickup().getZipCode());
			values.put(ADDRESS, book.getPickup().getAddress());
			values.put(LOCATION_LAT, book.getPickup().getGeo()[1]);
			values.put(LOCATION_LNG, book.getPickup().getGeo()[0]);
			values.put(CITY, book.getPickup().getCity());
			values.put(TYPE, BookingLocation.TYPE_FROM);

			db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
			// When more than five recent rows are counted, the first row of cursor is removed.
			// Example: cursor ids 10 to 15 (six rows) give a count of 6 > 5, so id 10 is deleted.
			if(cursor.getCount() > 5){
				cursor.moveToFirst();
				db.delete(RECENT_LOCATION_TABLE_NAME, ID+"='"+cursor.getInt(0)+"'", null);
			}
		}
		if(book.getDestination() != null){
			// Closes the pickup lookup before the variable is reused for the destination lookup;
			// the close after this block covers whichever cursor is current.
			dataCursor.close();
			dataCursor = db.rawQuery("SELECT id FROM recentlocation WHERE "+ADDRESS+"= ?", new String[]{String.valueOf(book.getDestination().getAddress())});
			if(!dataCursor.moveToFirst()){
				ContentValues values = new ContentValues();
				values.put(ZIP_CODE, book.getDestination().getZipCode());
				values.put(ADDRESS, book.getDestination().getAddress());
				values.put(LOCATION_LAT, book.getDestination().getGeo()[1]);
				values.put(LOCATION_LNG, book.getDestination().getGeo()[0]);
				values.put(CITY, book.getDestination().getCity());
				values.put(TYPE, BookingLocation.TYPE_TO);

				db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
				// The threshold here is four, and the second cursor row is removed, so the row
				// dropped for the pickup is not targeted again. With ids 10 to 15, pickup pruning
				// deletes 10 and this branch deletes 11.
				if(cursor.getCount() > 4){
					cursor.moveToFirst();
					cursor.moveToNext();
					db.delete(RECENT_LOCATION_TABLE_NAME, ID+"='"+cursor.getInt(0)+"'", null);
				}
			}
		}
		dataCursor.close();
		cursor.close();
	}

	/**
	 * Returns the first type-3 row as a BookingLocation, with geo rebuilt as {lng, lat}, or null
	 * when no home is saved. The type field is not set on the result.
	 */
	public BookingLocation getHome() {
		BookingLocation model = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select  * from recentlocation WHERE type = 3";
		Cursor cursor = db.rawQuery(query, null);                        
		cursor.moveToFirst();
		if (cursor.moveToFirst()) {
			model = new BookingLocation();
			model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
			model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
			model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
			model.setGeo(new double[] {cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))});
		}
		cursor.close();
		return model;

	}

	/**
	 * Same as getHome, for the frequent slot (type 4); returns null when none is saved.
	 */
	public BookingLocation getFrequent() {
		BookingLocation model = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select  * from recentlocation WHERE type = 4";
		Cursor cursor = db.rawQuery(query, null);                        
		cursor.moveToFirst();
		if (cursor.moveToFirst()) {
			model = new BookingLocation();
			model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
			model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
			model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
			model.setGeo(new double[] {cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))});
		}
		cursor.close();
		return model;

	}

	/**
	 * Lists recent rows (types 1 and 2), walking the cursor from last to first, so they come back
	 * in reverse query order. Returns null rather than an empty list when there are none, and
	 * leaves type unset.
	 */
	public List<BookingLocation> getRecentLocation() {
		List<BookingLocation> details = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select  * from recentlocation WHERE type = 1 OR type = 2";
		Cursor cursor = db.rawQuery(query, null);                        
		cursor.moveToFirst();
		if (cursor.moveToLast()) {
			details = new ArrayList<>();
			// moveToPrevious from the first row leaves the cursor before first, which ends the
			// loop.
			while (!cursor.isBeforeFirst()) {
				BookingLocation model = new BookingLocation();                
				model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
				model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
				model.setGeo(new double[] {cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))});
				details.add(model);
				cursor.moveToPrevious();
			}
		}
		cursor.close();
		return details;

	}

	/**
	 * Like getRecentLocation, but also includes home rows (type 3) and sets each result's type so
	 * callers can tell home from recent entries. Frequent rows (type 4) are not included.
	 */
	public List<BookingLocation> getRecentLocationAndHome() {
		List<BookingLocation> details = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select  * from recentlocation WHERE type = 3 OR type = 1 OR type = 2";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor.moveToLast()) {
			details = new ArrayList<>();
			while (!cursor.isBeforeFirst()) {
				BookingLocation model = new BookingLocation();
				model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
				model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
				model.setGeo(new double[] {cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))});
				model.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				details.add(model);
				cursor.moveToPrevious();
			}
		}
		cursor.close();
		return details;

	}

	/**
	 * True when at least one type-3 row was deleted, false when no home was saved.
	 */
	public boolean deleteHome(){
		return this.getWritableDatabase().delete(RECENT_LOCATION_TABLE_NAME, "type=3", null) > 0;
	}

	public boolean deleteFrequent(){
		return this.getWritableDatabase().delete(RECENT_LOCATION_TABLE_NAME, "type=4", null) > 0;
	}

	/**
	 * The where clause "1" is true for every row, so all locations of every type are removed while
	 * the table itself stays.
	 */
	public void clear(){
		this.getWritableDatabase().delete(RECENT_LOCATION_TABLE_NAME, "1", null);
	}
}
