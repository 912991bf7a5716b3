/*
 * Keeps one signed-in passenger's profile and that passenger's payment methods in a local SQLite
 * database, and uses a shared-preferences file to remember which payment method the passenger last
 * chose as default. Callers get one process-wide helper from getInstance, which also stores the
 * fleet database and the preferences that the card methods use, so getInstance must run before any
 * other call. Profile readers use only the first row of passenger_info, and profile writers update
 * every row, inserting one only when the table is empty. Card list writers empty the card table,
 * append fleet cash and direct billing entries, pick a default row and then restore the remembered
 * default if it is still present.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Local storage of the passenger profile and payment cards.
 */
public class UserInfoDB extends SQLiteOpenHelper{
	/**
	 * Set by both the constructor and getInstance, so every caller of getInstance shares one
	 * helper.
	 */
	private static UserInfoDB instance = null;
	/**
	 * Supplies the fleet payment methods that addCreditCards appends to the card list; it is
	 * assigned only in getInstance.
	 */
	private static FleetInfoDB fleetInfoDB = null;
    /**
     * The "UserDB" preferences file with two keys: "token", the local token of the remembered
     * default card, and "userId", the user that token was saved for.
     */
    private static SharedPreferences sharedPref;
	/**
	 * Passed to SQLiteOpenHelper; a device whose file has a lower version goes through onUpgrade
	 * on first open.
	 */
	private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "passenger_info.db";

    private static String TABLE_PASSENGER_INFO = "passenger_info";
	private static String TABLE_CREDIT_CARD = "credit_card";

    // Passenger info
    private String USER_ID = "userId";
    private String FIRST_NAME = "firstName";
    private String LAST_NAME = "lastName";
    private String PHONE = "phone";
    private String EMAIL = "email";
    /**
     * Holds the avatar string; getPassengerInfo and getAvatar read it back, and addPassengerInfo
     * and updatePassengerInfo write it.
     */
    private String DATA_ENCODE = "dataObjEncode";
    private String DEVICE_TOKEN = "deviceToken";
    private String FLEET_ID = "fleetId";
    private String TIPS = "tips";
    /**
     * Boolean kept as 1 or 0; readers treat any non-zero value as true.
     */
    private String EDITED_PROFILE = "editedProfile";
	/**
	 * No key or constraint is declared, so the single-row rule is kept by the update-then-insert
	 * order in addPassengerInfo. Readers look columns up by name, so column order does not matter.
	 */
	String CREATE_TABLE_INFO = "CREATE TABLE " 
			+ TABLE_PASSENGER_INFO 
			+ "(" 
			+  USER_ID 		+ " TEXT," 
			+  FIRST_NAME 	+ " TEXT," 
			+  LAST_NAME 	+ " TEXT," 
            +  PHONE 	    + " TEXT,"
            +  EMAIL 	    + " TEXT,"
			+  DATA_ENCODE + " TEXT,"
			+  DEVICE_TOKEN + " TEXT,"
			+  FLEET_ID + " TEXT," 
			+  TIPS + " INTEGER," 
			+  EDITED_PROFILE + " INTEGER)";
	
	// Credit card variable
    private String C_CARD_HOLDER = "c_cardHolder";
    private String C_CARD_MASK = "c_cardMask";
    private String C_EXPIRED_DATE = "c_expireddate";
    private String C_CVV = "c_cvv";
    private String C_POSTAL_CODE = "c_postalcode";
    private String C_QR_CODE_IMAGE_URL = "c_qrcodeImageUrl";
    private String C_ID = "c_braintreeId";
    private String C_CROSS_TOKEN = "c_braintreeCrossToken";
    private String C_LOCAL_FLEET_ID = "c_localFleetId";
    /**
     * Rows are identified by this value in editCreditCard, deleteCreditCard and the default
     * updates; cash and direct billing rows use the fixed tokens "cash" and "directBilling".
     */
    private String C_LOCAL_TOKEN = "c_braintreeLocalToken";
    private String C_CARD_TYPE = "c_cardType";
    private String C_PRIVATE_KEYS = "c_privateKeys";
    /**
     * 1 marks the default row and 0 any other; getCreditCardDefault and isHasDefault select on
     * this column.
     */
    private String C_IS_DEFAULT = "c_default";
    /**
     * Numeric kind of the entry, set from the CreditCard constants CASH, FLEET_CARD or
     * DIRECT_BILLING; this column and the gateway column were added in schema version 11.
     */
    private String C_TYPE = "type";
    private String C_GATEWAY = "gateway";
	/**
	 * The card table has no key either, so an update or delete by local token affects every row
	 * sharing that token.
	 */
	String CREATE_TABLE_CREDIT_CARD = "CREATE TABLE " 
			+ TABLE_CREDIT_CARD 
			+ "(" 
			+  C_CARD_MASK 		+ " TEXT," 
			+  C_CARD_HOLDER 	+ " TEXT," 
			+  C_EXPIRED_DATE 	+ " TEXT," 
            +  C_CVV 	        + " TEXT,"
            +  C_POSTAL_CODE 	+ " TEXT,"
            +  C_QR_CODE_IMAGE_URL + " TEXT,"
            +  C_ID + " TEXT,"
            +  C_CROSS_TOKEN + " TEXT,"
            +  C_LOCAL_FLEET_ID + " TEXT,"
            +  C_LOCAL_TOKEN + " TEXT,"
            +  C_CARD_TYPE + " TEXT,"
            +  C_PRIVATE_KEYS + " TEXT,"
            +  C_TYPE + " INTEGER,"
            +  C_GATEWAY + " TEXT,"
            +  C_IS_DEFAULT + " INTEGER)";

	/**
	 * Private so that only getInstance creates the helper; SQLiteOpenHelper opens or creates the
	 * file lazily on the first getReadableDatabase or getWritableDatabase call.
	 */
	private UserInfoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

    /**
     *
     * Init UserInfoDB
     *
     * @param context
     * @return UserInfoDB
     */
    public synchronized static UserInfoDB getInstance(Context context) {
        // The method is synchronized on the class, so two threads calling at once cannot build two
        // helpers.
        if (instance == null) {
            instance = new UserInfoDB(context);
        }
        // These are filled even when the helper already exists, and the context from the first
        // successful call is the one kept.
        if (fleetInfoDB == null){
            fleetInfoDB = FleetInfoDB.getInstance(context);
        }
        if (sharedPref == null){
            sharedPref = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        return instance;
    }

	/**
	 * Runs only when the database file does not exist yet and creates both tables empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_INFO);
		database.execSQL(CREATE_TABLE_CREDIT_CARD);	
	}

	/**
	 * Only the step from 10 to 11 keeps data, adding the type and gateway columns to the card
	 * table; existing card rows get NULL in both. Any other pair, such as 9 to 11, drops both
	 * tables and rebuilds them, so the profile and cards are lost and must be fetched again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion == 10 && newVersion == 11) {
            String upgradeQuery = "ALTER TABLE " + TABLE_CREDIT_CARD + " ADD COLUMN " + C_TYPE + " INTEGER";
            database.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE " + TABLE_CREDIT_CARD + " ADD COLUMN " + C_GATEWAY + " TEXT";
            database.execSQL(upgradeQuery);
        }else {
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSENGER_INFO);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD);
            onCreate(database);
        }
	}

    /**
     * return user info
     * @return user(UserInfo)
     */
	public UserInfo getPassengerInfo() {
		// Stays null when the table has no row, so callers must check for null before using the
		// result.
		UserInfo passengerInfo = null;
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery  = "SELECT  * FROM " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }
		// Only the row under moveToFirst is read; any further rows are ignored.
		Cursor cursor = database.rawQuery(selectQuery, null);		
		if (cursor.moveToFirst()) {
            passengerInfo = new UserInfo();
            passengerInfo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
            passengerInfo.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            passengerInfo.setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
            passengerInfo.setFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
            passengerInfo.setAvatar(cursor.getString(cursor.getColumnIndex(DATA_ENCODE)));
            passengerInfo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
            passengerInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(DEVICE_TOKEN)));
            passengerInfo.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            passengerInfo.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
            // Any non-zero stored value becomes true, so 1 gives true and 0 gives false.
            passengerInfo.setEditedProfile(cursor.getInt(cursor.getColumnIndex(EDITED_PROFILE)) != 0);
			cursor.close();
		} else {
			cursor.close();
		}
		return passengerInfo;
	}

    /**
     * return device token
     * @return token(String)
     */
    public String getDeviceToken() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Starts as an empty string rather than null, so with no profile row the caller gets ""
        // here, unlike the other single-column getters.
        String deviceToken = "";
        String selectQuery = "SELECT " + DEVICE_TOKEN + " FROM " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    /**
     * Is have user info
     * @return boolean
     */
    public boolean isHaveUserData(){
        boolean isHaveUser;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + USER_ID + " FROM " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        // True whenever at least one row exists, even if its userId column is NULL.
        isHaveUser = (cursor.moveToFirst());
        cursor.close();
        return isHaveUser;
    }

    /**
     * return user_id
     * @return user_id(String)
     */
    synchronized public String getUserId() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Null when no profile row exists.
        String userId = null;
        String selectQuery = "SELECT " + USER_ID + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId;
    }

    /**
     * return phone number
     * @return phone number
     */
    synchronized public String getPhone() {
        SQLiteDatabase database = this.getReadableDatabase();
        String phone = null;
        String selectQuery = "SELECT " + PHONE + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }
        cursor.close();
        return phone;
    }

    /**
     * return tip default
     * @return tip default(int)
     */
    synchronized public int getTip() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Stays 0 when no profile row exists.
        int tip = 0;
        String selectQuery = "SELECT " + TIPS + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            tip = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return tip;
    }

    /**
     * return fleet id
     * @return fleet id(String)
     */
    synchronized public String getFleetId() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Null when no profile row exists.
        String fleetId = null;
        String selectQuery = "SELECT " + FLEET_ID + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            fleetId = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return fleetId;
    }

    /**
     * return avatar (encode)
     * @return avatar (String)
     */
    synchronized public String getAvatar() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Null when no profile row exists; otherwise the stored avatar string as written by the
        // profile writers.
        String avatar = null;
        String selectQuery = "SELECT " + DATA_ENCODE + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            avatar = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return avatar;
    }

    /**
     * return user email
     * @return email (String)
     */
    synchronized public String getEmail() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Null when no profile row exists.
        String email = null;
        String selectQuery = "SELECT " + EMAIL + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return email;
    }

    /**
     * return first and last name joined by a space
     * @return full name (String)
     */
    synchronized public String getFullName() {
        SQLiteDatabase database = this.getReadableDatabase();
        String fullName = null;
        String selectQuery = "SELECT " + FIRST_NAME + ", " + LAST_NAME + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Both parts go through %s, so a NULL column prints as the word null; first name "Ann"
            // with a NULL last name gives "Ann null".
            fullName = String.format("%s %s", cursor.getString(0), cursor.getString(1));
            cursor.close();
        } else {
            cursor.close();
        }
        return fullName;
    }

    /**
     * Returns a map with the keys "userId" and "fleetId" read from the first row, or an empty map
     * when the table has no row.
     */
    synchronized public HashMap<String, String> getUserIdAndFleetId() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + USER_ID + "," + FLEET_ID + " from " + TABLE_PASSENGER_INFO;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        HashMap<String, String> userIdAndFleetId = new HashMap<>();
        if (cursor.moveToFirst()) {
            userIdAndFleetId.put("userId", cursor.getString(0));
            userIdAndFleetId.put("fleetId", cursor.getString(1));
        }
        cursor.close();
        return userIdAndFleetId;
    }

    /**
     * add user info
     * @param userObj user(UserInfo)
     */
	public void addPassengerInfo(UserInfo userObj) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put(PHONE, userObj.getPhone());
        values.put(USER_ID, userObj.getUserId());
        values.put(LAST_NAME, userObj.getLastName());
        values.put(FIRST_NAME, userObj.getFirstName());
        values.put(DATA_ENCODE, userObj.getAvatar());
        values.put(EMAIL, userObj.getEmail());
        // An empty or null token is left out of the values, so the update keeps the stored token
        // instead of clearing it; on the insert path the column stays NULL.
        if (!TextUtils.isEmpty(userObj.getDeviceToken())) {
            values.put(DEVICE_TOKEN, userObj.getDeviceToken());
        }
        values.put(FLEET_ID, userObj.getFleetId());
        values.put(TIPS, userObj.getTips());
        values.put(EDITED_PROFILE, userObj.isEditedProfile() ? 1 : 0);
        // A null where clause updates every row; a result of 0 means the table was empty, and only
        // then is a row inserted, which keeps the table at one row.
        int result = database.update(TABLE_PASSENGER_INFO, values, null, null);
        if (result == 0){
            database.insert(TABLE_PASSENGER_INFO, null, values);
        }
        // Rebuilds the whole card table from the profile's card list plus the fleet payment
        // methods already stored in the fleet database.
        addCreditCards(userObj.getCredits());
	}

    /**
     * update user info
     * @param userObj user(UserInfo)
     */
    public void updatePassengerInfo(UserInfo userObj) {
        // Writes only the fields a passenger edits; phone, id, device token and fleet stay as they
        // were. With no profile row the update changes nothing and nothing is inserted.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EMAIL, userObj.getEmail());
        values.put(FIRST_NAME, userObj.getFirstName());
        values.put(DATA_ENCODE, userObj.getAvatar());
        values.put(LAST_NAME, userObj.getLastName());
        values.put(TIPS, userObj.getTips());
        values.put(EDITED_PROFILE, userObj.isEditedProfile() ? 1 : 0);
        database.update(TABLE_PASSENGER_INFO, values, null, null);
    }

    /**
     * add credit cards
     * @param ccObjs list credit card
     */
	public String addCreditCards(List<CreditCard> ccObjs) {
        SQLiteDatabase database = this.getWritableDatabase();
        String topLocalToken = null;
        // Read before the delete; unlike the two-argument variant, this path does not check
        // isActive on the fleet methods.
        List<PaymentMethod> payment = fleetInfoDB.getListPaymentMethod();
        // The "1" where clause matches every row, so the table is emptied before the new list is
        // written.
        database.delete(TABLE_CREDIT_CARD, "1", null); //Delete all rows
        if (payment != null && !payment.isEmpty()) {
            //get payment list of fleet
            for (PaymentMethod paymentMethod: payment){
                // Only "directBilling" and "cash" add an entry; any other type is skipped.
                switch (paymentMethod.getType()){
                    case "directBilling":
                        // The entry is appended to the caller's own list, so that list grows by
                        // one item for each matching fleet method.
                        ccObjs.add(getDirectBilling(paymentMethod.getCorporateName()));
                        break;
                    case "cash":
                        ccObjs.add(getCash());
                        break;
                }
            }
        }

        if (!ccObjs.isEmpty()) {
            boolean hasDefault = hasDefault(ccObjs);
            if (!hasDefault){
                // The returned value is the first entry's id, not its local token. With cards A
                // (id "x") and cash and neither flagged, A becomes the default and "x" is
                // returned.
                topLocalToken = ccObjs.get(0).getId();
                ccObjs.get(0).setDefault(true);
            }
            // Null unless the preferences hold a token saved for the current user id.
            String tokenDefault = getToken();
            boolean isHaveDefaultCard = false;
            // insert credit cards
            for (CreditCard ccObj: ccObjs) {
                if (ccObj.getLocalToken().equals(tokenDefault)){
                    isHaveDefaultCard = true;
                }
                ContentValues values = getContentValues(ccObj);
                // Rows are inserted in list order, card entries first and the appended fleet
                // entries after them.
                database.insert(TABLE_CREDIT_CARD, null, values);
            }
            //restore the saved default card if it is still in the list
            if (isHaveDefaultCard && !TextUtils.isEmpty(tokenDefault)){
                // updateCreditCardDefault sets this row to 1 and every other row to 0, so the
                // remembered choice overrides the flag picked from the list, and it writes the
                // token back to the preferences.
                updateCreditCardDefault(tokenDefault);
            }
        }
        // Null when the list was empty or already had a default entry.
        return topLocalToken;
	}

    /**
     * add credit cards
     * @param ccObjs list credit card
     * @param payment payement of fleet
     */
    public String addCreditCards(List<CreditCard> ccObjs, List<PaymentMethod> payment) {
        // Works like the one-argument variant, but takes the fleet methods from the caller, saves
        // them through the fleet database, and adds only the active ones.
        SQLiteDatabase database = this.getWritableDatabase();
        String topLocalToken = null;
        database.delete(TABLE_CREDIT_CARD, "1", null); //Delete all rows

        if (payment != null && !payment.isEmpty()) {
            //insert payment method-fleet
            fleetInfoDB.addPaymentMethods(payment);

            //get payment list of fleet
            for (PaymentMethod paymentMethod: payment){
                // Inactive fleet methods are saved above but do not get a cash or direct billing
                // entry.
                if (paymentMethod.isActive()) {
                    switch (paymentMethod.getType()) {
                        case "directBilling":
                            ccObjs.add(getDirectBilling(paymentMethod.getCorporateName()));
                            break;
                        case "cash":
                            ccObjs.add(getCash());
                            break;
                    }
                }
            }
        }
        if (!ccObjs.isEmpty()) {
            boolean hasDefault = hasDefault(ccObjs);
            if (!hasDefault){
                topLocalToken = ccObjs.get(0).getId();
                ccObjs.get(0).setDefault(true);
            }
            String tokenDefault = getToken();
            boolean isHaveDefaultCard = false;
            // insert credit cards
            for (CreditCard ccObj: ccObjs) {
                if (ccObj.getLocalToken().equals(tokenDefault)){
                    isHaveDefaultCard = true;
                }
                ContentValues values = getContentValues(ccObj);
                database.insert(TABLE_CREDIT_CARD, null, values);
            }
            //restore the saved default card if it is still in the list
            if (isHaveDefaultCard && !TextUtils.isEmpty(tokenDefault)){
                updateCreditCardDefault(tokenDefault);
            }
        }
        return topLocalToken;
    }

    /**
     * get payment cash
     * @return cash local token(CreditCard)
     */
    private CreditCard getCash(){
        // Builds an entry that stands for cash payment; it carries only the fixed token, card type
        // and numeric type, and none of the card fields.
        CreditCard cash = new CreditCard();
        cash.setLocalToken("cash");
        cash.setCardType("cash");
        cash.setType(CreditCard.CASH);
        return cash;
    }

    /**
     * get payment fleetCard
     * @return  fleetCard local token(CreditCard)
     */
    private CreditCard getFleetCard(){
        // Same pattern as getCash, with the fixed token "fleetCard" and the FLEET_CARD type.
        CreditCard fleetCard = new CreditCard();
        fleetCard.setLocalToken("fleetCard");
        fleetCard.setCardType("fleetCard");
        fleetCard.setType(CreditCard.FLEET_CARD);
        return fleetCard;
    }

    /**
     * get payment DirectBilling
     * @return  DirectBilling local token(CreditCard)
     */
    private CreditCard getDirectBilling(String corporateName){
        CreditCard directBilling = new CreditCard();
        directBilling.setLocalToken("directBilling");
        directBilling.setCardType("directBilling");
        directBilling.setType(CreditCard.DIRECT_BILLING);
        // The corporate name goes in the mask column, the field that holds card masks for real
        // cards.
        directBilling.setCardMask(corporateName);
        return directBilling;
    }

    /**
     * Saves the token together with the current user id so that getToken can tell whose choice it
     * is; apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void updateDefaults(String tokenDefault) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", tokenDefault);
        editor.putString("userId", getUserId());
        editor.apply();
    }

    /**
     * Returns the saved token only when it was saved for the current user; with "u1" saved and
     * "u2" signed in, the result is null.
     */
    private String getToken(){
        String whichAccount = sharedPref.getString("userId", null);
        String tokenDefaults = null;
        if (getUserId().equals(whichAccount)){
            tokenDefaults = sharedPref.getString("token", null);
        }
        return tokenDefaults;
    }

    /**
     * Stops at the first entry flagged default; an empty list gives false.
     */
    private boolean hasDefault(List<CreditCard> ccObjs){
        boolean hasDefault = false;
        for (CreditCard ccObj: ccObjs){
            if (ccObj.isDefault()) {
                hasDefault = true;
                break;
            }
        }
        return hasDefault;
    }

    /**
     * Checks the stored table, not a list, for any row whose default column is 1.
     */
    private boolean isHasDefault(){
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_CREDIT_CARD + " where " + C_IS_DEFAULT + "=1";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean hasDefault = cursor.moveToFirst();
        cursor.close();
        return hasDefault;
    }

    /**
     * add creditcard
     * @param ccObj credit card(CreditCard)
     * @return value
     */
	public boolean addCreditCard(CreditCard ccObj) {
		// The new card becomes default only when no stored row is default, and the return value is
		// true exactly in that case; the preferences token is not changed here.
		SQLiteDatabase database = this.getWritableDatabase();
		boolean hasDefault = isHasDefault();
        if (!hasDefault){
            ccObj.setDefault(true);
        }
		ContentValues values = getContentValues(ccObj);
		database.insert(TABLE_CREDIT_CARD, null, values);
        return !hasDefault;
	}

    /**
     * get content values
     * @param ccObj credit card(CreditCard)
     * @return content values
     */
	private ContentValues getContentValues(CreditCard ccObj) {
		// Maps every column from the object; the default flag is written as 1 or 0 and the type as
		// its int value.
		ContentValues values = new ContentValues();
		
		values.put(C_CARD_MASK, ccObj.getCardMask());
		values.put(C_CARD_HOLDER, ccObj.getCardHolder());
		values.put(C_EXPIRED_DATE, ccObj.getExpiredDate());
		// The card's security code is never kept on the device.
		values.putNull(C_CVV);
		values.put(C_POSTAL_CODE, ccObj.getPostalCode());
		values.put(C_QR_CODE_IMAGE_URL, ccObj.getQrcodeImageUrl());
		values.put(C_ID, ccObj.getId());		
		values.put(C_CROSS_TOKEN, ccObj.getCrossToken());
		values.put(C_LOCAL_FLEET_ID, ccObj.getLocalFleetId());
		values.put(C_LOCAL_TOKEN, ccObj.getLocalToken());
		values.put(C_CARD_TYPE, ccObj.getCardType());
		values.put(C_PRIVATE_KEYS, ccObj.getPrivateKeys());
        values.put(C_IS_DEFAULT, ccObj.isDefault() ? 1 : 0);
        values.put(C_GATEWAY, ccObj.getGateway());
        values.put(C_TYPE, ccObj.getType());
        return values;
	}

    /**
     * get credit card
     * @return ccObj credit card(CreditCard)
     */
	public List<CreditCard> getCreditCards() {
		// Returns null, not an empty list, when the table has no row; the query has no ORDER BY,
		// so rows come back in whatever order SQLite returns.
		CreditCard ccObj;
		List<CreditCard> ccObjs = null;
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery  = "SELECT * FROM " + TABLE_CREDIT_CARD;
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }
		Cursor cursor = database.rawQuery(selectQuery, null);		
		if (cursor.moveToFirst()) {
			ccObjs = new ArrayList<CreditCard>();
			// Each pass turns the current row into a CreditCard and moves on, until the cursor
			// passes the last row.
			while (!cursor.isAfterLast()) {
				ccObj = getCreditCardFromCursor(cursor);
				ccObjs.add(ccObj);
				cursor.moveToNext();
			}
		} 
		
		cursor.close();
		return ccObjs;
	}

    /**
     * get creditCard from cursor
     * @param cursor cursor
     * @return creditcard
     */
	private CreditCard getCreditCardFromCursor(Cursor cursor) {
		// Reads every column by name from the cursor's current row; rows written through
		// getContentValues give a null CVV, since that column is always stored as NULL.
		CreditCard ccObj = new CreditCard();
		
		ccObj.setCardMask(cursor.getString(cursor.getColumnIndex(C_CARD_MASK)));
		ccObj.setCardHolder(cursor.getString(cursor.getColumnIndex(C_CARD_HOLDER)));
		ccObj.setExpiredDate(cursor.getString(cursor.getColumnIndex(C_EXPIRED_DATE)));
		ccObj.setCvv(cursor.getString(cursor.getColumnIndex(C_CVV)));
		ccObj.setPostalCode(cursor.getString(cursor.getColumnIndex(C_POSTAL_CODE)));
		ccObj.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex(C_QR_CODE_IMAGE_URL)));
		ccObj.setId(cursor.getString(cursor.getColumnIndex(C_ID)));		
		ccObj.setCrossToken(cursor.getString(cursor.getColumnIndex(C_CROSS_TOKEN)));
		ccObj.setLocalFleetId(cursor.getString(cursor.getColumnIndex(C_LOCAL_FLEET_ID)));		
		ccObj.setLocalToken(cursor.getString(cursor.getColumnIndex(C_LOCAL_TOKEN)));
		ccObj.setCardType(cursor.getString(cursor.getColumnIndex(C_CARD_TYPE)));
		ccObj.setPrivateKeys(cursor.getString(cursor.getColumnIndex(C_PRIVATE_KEYS)));
        ccObj.setDefault((cursor.getInt(cursor.getColumnIndex(C_IS_DEFAULT)) != 0));
        ccObj.setType(cursor.getInt(cursor.getColumnIndex(C_TYPE)));
        ccObj.setGateway(cursor.getString(cursor.getColumnIndex(C_GATEWAY)));
		
		return ccObj;
	}

    /**
     * get credit defalt
     * @return CreditCard
     */
    public CreditCard getCreditCardDefault() {
        // Returns the first row whose default column is 1, or null when no row is flagged.
        CreditCard ccObj = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery  = "select * from " + TABLE_CREDIT_CARD + " where " + C_IS_DEFAULT + "=1";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ccObj = getCreditCardFromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return ccObj;
    }

    /**
     * edit creditCard
     * @param ccObj creditcard
     */
    public void editCreditCard(CreditCard ccObj) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = getContentValues(ccObj);
        // Overwrites every column, including the default flag, on the rows whose local token
        // matches; with no match nothing changes and no row is inserted.
        database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(ccObj.getLocalToken())});
    }

    /**
     * delete creditcard defalt and update default
     * @param ccObj creditcard
     */
    public void deleteCreditCard(CreditCard ccObj, String topLocalToken) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every row sharing the card's local token.
        database.delete(TABLE_CREDIT_CARD, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(ccObj.getLocalToken())});
        // if the deleted card was the default, make topLocalToken the default
        if (ccObj.isDefault()){
            ContentValues values = new ContentValues();
            values.put(C_IS_DEFAULT, 1);
            // Only sets the new row to 1 and does not clear the others, which relies on the
            // deleted row having been the only default.
            database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(topLocalToken)});
            // update default
            updateDefaults(topLocalToken);
        }
    }

    /**
     * update creditcard defalt
     * @param topLocalToken creditcard defalt
     */
    public void updateCreditCardDefault(String topLocalToken) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_IS_DEFAULT, 1);
        // Sets the chosen row first and then clears every other row. With tokens t1, t2 and cash
        // and t2 chosen, t2 ends at 1 and the other two at 0. If no row matches, every row ends at
        // 0 but the token is still saved.
        database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(topLocalToken)});
        values.put(C_IS_DEFAULT, 0);
        database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "!=?", new String[]{String.valueOf(topLocalToken)});
        // update default
        updateDefaults(topLocalToken);
    }

    /**
     * Clear all data
     */
    public void clear() {
        // Empties both tables but leaves the preferences; because getToken also checks the saved
        // user id, a different user signing in later does not get the old default token.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_PASSENGER_INFO, "1", null); //Delete all rows
        database.delete(TABLE_CREDIT_CARD, "1", null); //Delete all rows
    }
}
