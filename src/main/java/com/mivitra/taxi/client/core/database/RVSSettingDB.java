/*
 * Keeps revision numbers in a local SQLite database. The user_setting table holds one row of user
 * info, operation, masked phone number and inbox counters, and fleet_setting holds fare, vehicle
 * type and fleet info revisions per fleetId. Callers get the shared helper through getInstance,
 * write with addRVSSetting or addFleetRevision, and read back with getRVSSetting, which fills its
 * fleet list by calling getFleetRevisions. The inbox counter is changed in place by
 * updateInboxNumber and read by getInboxNumber. Any database version change drops both tables, so
 * stored revisions do not survive an upgrade.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import java.util.ArrayList;
import java.util.List;

public class RVSSettingDB extends SQLiteOpenHelper {
    private static String TABLE_FLEET_SETTING = "fleet_setting";
    private static String TABLE_USER_SETTING = "user_setting";

    // database version
    private static final int DATABASE_VERSION = 4;
    // database name
    private static final String DATABASE_NAME = "revision_setting.db";

    /**
     * Shared helper, built lazily by getInstance; the Context from the first call is the one kept,
     * and later contexts are ignored.
     */
    private static RVSSettingDB instance = null;

    /**
     * Synchronized so two threads calling at the same moment cannot each construct a helper.
     */
    public static synchronized RVSSettingDB getInstance(Context context) {
        if (instance == null) {
            instance = new RVSSettingDB(context);
        }
        return instance;
    }

    private RVSSettingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Column names; fleetId is stored as TEXT and every other column as INTEGER.
     */
    private String FLEET_ID = "fleetId";
    private String VEHICLE_TYPE = "vehicleType";
    private String FARE_FLAT = "fareFlat";
    private String FLEET_FARE = "fleetFare";
    private String FLEET_INFO = "fleetInfo";
    private String FARE_LOCATION = "fareLocation";
    private String FARE_NORMAL = "fareNormal";
    private String USER_INFO = "userInfo";
    private String OPERATION = "operation";
    private String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private String INBOX = "inbox";

    /**
     * There is no primary key or unique constraint, so one row per fleetId holds only because
     * addRVSSetting updates by fleetId before it inserts.
     */
    String CREATE_TABLE_FLEET_SETTING = "CREATE TABLE " + TABLE_FLEET_SETTING + "("
            + FLEET_ID + " TEXT,"
            + VEHICLE_TYPE + " INTEGER,"
            + FARE_FLAT + " INTEGER,"
            + FLEET_FARE + " INTEGER,"
            + FLEET_INFO + " INTEGER,"
            + FARE_LOCATION + " INTEGER,"
            + FARE_NORMAL + " INTEGER"
            + ")";

    /**
     * Meant to hold a single row: the writers update every row with no WHERE clause and insert
     * only when nothing was updated.
     */
    String CREATE_TABLE_USER_SETTING = "CREATE TABLE " + TABLE_USER_SETTING + "("
            + USER_INFO + " INTEGER,"
            + OPERATION + " INTEGER,"
            + MASKED_PHONE_NUMBER + " INTEGER,"
            + INBOX + " INTEGER"
            + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FLEET_SETTING);
        db.execSQL(CREATE_TABLE_USER_SETTING);
    }

    /**
     * Drops both tables and recreates them empty, so raising DATABASE_VERSION discards all stored
     * revisions and the inbox count.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SETTING);
        onCreate(db);
    }

    /**
     * Returns null when user_setting has no row; otherwise it reads only the first row and
     * attaches the full fleet list.
     */
    public RVSSetting getRVSSetting() {
        RVSSetting rvsSetting = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_SETTING;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            rvsSetting = new RVSSetting();
            rvsSetting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
            rvsSetting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
            rvsSetting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
            rvsSetting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
            // getFleetRevisions opens its own cursor on the same database, so the fleet list is
            // filled even when fleet_setting is empty.
            rvsSetting.setFleetInfo(getFleetRevisions());
        }
        cursor.close();
        return rvsSetting;
    }

    /**
     * Returns 0 when no user_setting row exists, so an empty table and a zero count look the same
     * to callers.
     */
    public int getInboxNumber() {
        int inbox = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + INBOX + " FROM " + TABLE_USER_SETTING;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Index 0 is safe here because inbox is the only column selected.
            inbox = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return inbox;
    }

    /**
     * Changes the counter inside SQL instead of reading it and writing it back, so the change
     * applies to every user_setting row and does nothing when the table is empty.
     */
    public void updateInboxNumber(boolean isIncrease) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (isIncrease) {
            //increase inbox number
            db.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "+1");
        } else {
            //decrease inbox number
            db.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "-1 WHERE " + INBOX + ">>0");
        }

    }

    /**
     * Sets userInfo on every existing row; with no row yet nothing is stored, so addRVSSetting
     * must have run first for the value to persist.
     */
    public void updateUserInfoRevision(int revision) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValue = new ContentValues();
        contentValue.put(USER_INFO, revision);
        database.update(TABLE_USER_SETTING, contentValue, null, null);
    }

    public void addRVSSetting(RVSSetting rvsSetting) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesUserSetting = new ContentValues();
        valuesUserSetting.put(USER_INFO, rvsSetting.getUserInfo());
        valuesUserSetting.put(INBOX, rvsSetting.getInbox());
        valuesUserSetting.put(OPERATION, rvsSetting.getOperation());
        valuesUserSetting.put(MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());
        // Update-then-insert: the first call updates 0 rows and inserts, and later calls overwrite
        // that row in place.
        int result = db.update(TABLE_USER_SETTING, valuesUserSetting, null, null);
        if (result == 0) {
            db.insert(TABLE_USER_SETTING, null, valuesUserSetting);
        }
        // Each fleet entry is upserted by fleetId; fleets already stored but absent from this list
        // are left untouched.
        for (FleetRevision fleetRevision : rvsSetting.getFleetInfo()) {
            ContentValues values = new ContentValues();
            values.put(FLEET_ID, fleetRevision.getFleetId());
            values.put(FLEET_FARE, fleetRevision.getFleetFare());
            values.put(FLEET_INFO, fleetRevision.getFleetInfo());
            values.put(FARE_NORMAL, fleetRevision.getFareNormal());
            values.put(VEHICLE_TYPE, fleetRevision.getVehicleType());
            values.put(FARE_FLAT, fleetRevision.getFareFlat());
            values.put(FARE_LOCATION, fleetRevision.getFareLocation());
            int r = db.update(TABLE_FLEET_SETTING, values, FLEET_ID + "=?", new String[]{String.valueOf(fleetRevision.getFleetId())});
            if (r == 0) {
                db.insert(TABLE_FLEET_SETTING, null, values);
            }
        }
    }

    /**
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop is skipped
     * and an empty list, never null, is returned.
     */
    public List<FleetRevision> getFleetRevisions() {
        List<FleetRevision> fleetRevisionList;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_FLEET_SETTING;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        fleetRevisionList = new ArrayList<FleetRevision>();
        while (!cursor.isAfterLast()) {
            FleetRevision fleetRevision = new FleetRevision();
            fleetRevision.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            fleetRevision.setFareFlat(cursor.getInt(cursor.getColumnIndex(FARE_FLAT)));
            fleetRevision.setFareLocation(cursor.getInt(cursor.getColumnIndex(FARE_LOCATION)));
            fleetRevision.setFareNormal(cursor.getInt(cursor.getColumnIndex(FARE_NORMAL)));
            fleetRevision.setFleetFare(cursor.getInt(cursor.getColumnIndex(FLEET_FARE)));
            fleetRevision.setFleetInfo(cursor.getInt(cursor.getColumnIndex(FLEET_INFO)));
            fleetRevision.setVehicleType(cursor.getInt(cursor.getColumnIndex(VEHICLE_TYPE)));
            fleetRevisionList.add(fleetRevision);
            cursor.moveToNext();
        }
        cursor.close();
        return fleetRevisionList;
    }

    /**
     * Inserts every entry as a new row without the fleetId match that addRVSSetting uses, so
     * passing a fleetId already stored leaves two rows for it, and getFleetRevisions returns both.
     */
    public void addFleetRevision(List<FleetRevision> fleetRevisions) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (FleetRevision fleetRevision : fleetRevisions) {
            ContentValues values = new ContentValues();
            values.put(FLEET_ID, fleetRevision.getFleetId());
            values.put(FARE_FLAT, fleetRevision.getFareFlat());
            values.put(FARE_LOCATION, fleetRevision.getFareLocation());
            values.put(FARE_NORMAL, fleetRevision.getFareNormal());
            values.put(FLEET_INFO, fleetRevision.getFleetInfo());
            values.put(FLEET_FARE, fleetRevision.getFleetFare());
            values.put(VEHICLE_TYPE, fleetRevision.getVehicleType());
            db.insert(TABLE_FLEET_SETTING, null, values);
        }
    }

    /**
     * A where clause of "1" deletes every row; the tables and the singleton stay, so the helper
     * can be used again right away.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FLEET_SETTING, "1", null);
        db.delete(TABLE_USER_SETTING, "1", null);
    }
}
