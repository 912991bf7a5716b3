/*
 * Keeps a local SQLite copy of taxi bookings and their chat messages in two tables, "booking" and
 * "message", linked only by a shared bookId text column. Callers get one shared helper through
 * getInstance. Bookings are written through getContentValues, which flattens a Book and its pickup
 * and destination BookingLocation objects into columns, and read back through getFromCursor, which
 * rebuilds them. Narrower update methods each rewrite a few columns of the rows matching a bookId,
 * messageID or driver user id. Any change of the schema version drops both tables and recreates
 * them empty.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Single SQLiteOpenHelper for the whole app. The tables are created lazily by the framework on the
 * first getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
public class BookDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "booking.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * booking and message.
     */
    private static final int DATABASE_VERSION = 25;
    private static BookDB instance = null;

    /**
     * Private so that getInstance is the only way to build the helper; it also records itself as
     * the shared instance.
     */
    private BookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static synchronized BookDB getInstance(Context context) {
        if(instance == null) instance = new BookDB(context);
        return instance;
    }

    //book
    private final String TABLE_NAME = "booking";
    /**
     * Column names of the booking table. The same strings are used to build the CREATE statement,
     * to fill ContentValues and to look up cursor columns, so renaming one changes all three
     * together.
     */
    private final String BOOK_ID = "bookId";
    private final String FLEET_ID = "fleetId";
    private final String LOCAL_TOKEN = "localToken";
    private final String CROSS_TOKEN = "crossToken";
    private final String GATE_WAY = "gateWay";
    private final String CARD_MASK = "cardMask";
    private final String PICKUP_TIME = "pickUpTime";
    private final String VEHICLE_TYPE_REQUEST = "vehicleType";
    private final String VEHICLE_ID = "vhcId";
    private final String NOTE = "note";
    private final String CROSS_ZONE = "crossZone";
    private final String SAME_ZONE = "sameZone";
    private final String TIME_PICKUP = "timePickUp";
    private final String DRIVER_AVATAR = "driverAvatar";
    private final String DRIVER_FIRST_NAME = "driverFirstName";
    private final String DRIVER_LAST_NAME = "driverLastName";
    private final String DRIVER_LAT = "driverLat";
    private final String DRIVER_LON = "driverLon";
    private final String DRIVER_PHONE = "driverPhone";
    private final String DRIVER_USER_ID = "driverUserId";
    private final String PLATE_NUMBER = "plateNumber";
    private final String LIKE = "liked";
    private final String POLICIES = "policies";
    private final String STATUS = "status";
    private final String SYMBOL = "currencySymbol";
    private final String SYMBOL_ISO = "currencyISO";
    private final String BOOK_FROM = "bookFrom";
    private final String BOOK_AIRLINE = "airline";
    private final String BOOK_FLIGHT = "flightNumber";
    private final String VEHICLE_AVATAR = "vehicleAvatar";
    private final String VEHICLE_MAKE = "vehicleMake";
    private final String VEHICLE_MODEL = "vehicleModel";
    //PickupAddress
    private final String P_ADDRESS = "p_address";
    private final String P_LAT = "p_lat";
    private final String P_LNG = "p_lng";
    private final String P_ZIP_CODE = "p_zip_code";
    private final String P_BUSINESS_NAME = "p_business_name";
    private final String P_TIMEZONE = "p_timezone";
    //Destination
    private final String D_ADDRESS = "d_address";
    private final String D_LAT = "d_lat";
    private final String D_LNG = "d_lng";
    private final String D_ZIP_CODE = "d_zip_code";
    private final String D_BUSINESS_NAME = "d_business_name";

    /**
     * The table has no primary key or unique constraint, so inserting the same bookId twice leaves
     * two rows; the list queries collapse such duplicates with GROUP BY.
     */
    final String CREATE_TABLE_INFO = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + BOOK_ID + " TEXT,"
            + FLEET_ID + " TEXT,"
            + VEHICLE_ID + " TEXT,"
            + LOCAL_TOKEN + " TEXT,"
            + CROSS_TOKEN + " TEXT,"
            + GATE_WAY + " TEXT,"
            + CARD_MASK + " TEXT,"
            + PICKUP_TIME + " TEXT,"
            + VEHICLE_AVATAR + " TEXT,"
            + VEHICLE_MODEL + " TEXT,"
            + VEHICLE_MAKE + " TEXT,"
            + VEHICLE_TYPE_REQUEST + " TEXT,"
            + NOTE + " TEXT,"
            + CROSS_ZONE + " TEXT,"
            + SAME_ZONE + " TEXT,"
            + TIME_PICKUP + " TEXT,"
            + BOOK_FROM + " TEXT,"
            + P_ADDRESS + " TEXT,"
            + P_LAT + " DOUBLE,"
            + P_LNG + " DOUBLE,"
            + LIKE + " TEXT,"
            + POLICIES + " TEXT,"
            + SYMBOL + " TEXT,"
            + STATUS + " INTEGER,"
            + P_ZIP_CODE + " TEXT,"
            + P_BUSINESS_NAME + " TEXT,"
            + P_TIMEZONE + " TEXT,"
            + DRIVER_AVATAR + " TEXT,"
            + DRIVER_FIRST_NAME + " TEXT,"
            + DRIVER_LAST_NAME + " TEXT,"
            + DRIVER_PHONE + " TEXT,"
            + DRIVER_USER_ID + " TEXT,"
            + DRIVER_LAT + " DOUBLE,"
            + DRIVER_LON + " DOUBLE,"
            + PLATE_NUMBER + " TEXT,"
            + SYMBOL_ISO + " TEXT,"
            + D_ADDRESS + " TEXT,"
            + D_LAT + " DOUBLE,"
            + D_LNG + " DOUBLE,"
            + D_ZIP_CODE + " TEXT,"
            + D_BUSINESS_NAME + " TEXT,"
            + BOOK_AIRLINE + " TEXT,"
            + BOOK_FLIGHT + " TEXT)";
    //message
    private final String TABLE_NAME_MESSAGE = "message";
    /**
     * Column names of the message table. M_BOOK_ID holds the same text as the booking table's
     * bookId, but nothing links or cascades between the tables.
     */
    private final String M_CONTENT = "message";
    private final String M_IS_SENDER = "isSender";
    private final String M_STATUS = "m_status";
    private final String M_BOOK_ID = "bookId";
    private final String M_MESSAGE_ID = "messageID";
    private final String M_TIME = "time";
    final String CREATE_TABLE_MESSAGE = "CREATE TABLE "
            + TABLE_NAME_MESSAGE
            + "("
            + M_BOOK_ID + " TEXT,"
            + M_MESSAGE_ID + " TEXT,"
            + M_CONTENT + " TEXT,"
            + M_IS_SENDER + " INTEGER,"
            + M_STATUS + " INTEGER,"
            + M_TIME + " TEXT)";

    /**
     * Called by the framework only when the database file has no schema yet, and also from
     * onUpgrade after the old tables are dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_INFO);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGE);
    }

    /**
     * Runs for any version change, whatever oldVersion is. It migrates nothing: both tables are
     * dropped and rebuilt empty, so local data survives only until the next version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the first row whose bookId matches, or null when none does. String.valueOf turns a
     * null id into the text "null", so a null argument matches nothing unless a row stores that
     * text.
     */
    public Book getBooking(String bookId) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + BOOK_ID + "=?";
        if (!sqLiteDatabase.isOpen()) SQLiteDatabase.openOrCreateDatabase(sqLiteDatabase.getPath(), null);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});
        Book book = null;
        if (cursor.moveToFirst()) {
            book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Returns one page of bookings, split by status: rows with status 4 or 5 when isReservation is
     * true, and every other status otherwise. In SQLite, "LIMIT a, b" means skip a rows and then
     * return at most b rows. So begin is an offset and end is a page size, not an end index:
     * begin=20, end=10 yields rows 21 to 30. Returns null, not an empty list, when no row falls in
     * the page.
     */
    public List<Book> getListBooking(int begin, int end, boolean isReservation) {
        String selectQuery = "";
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (isReservation) {
            // Reservations are sorted by ascending pickUpTime and the other bookings by descending
            // pickUpTime. The column is TEXT, so the sort compares the stored strings rather than
            // parsed times. GROUP BY bookId keeps one row for each booking id.
            selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "=4 or " + STATUS + "=5 GROUP BY " + BOOK_ID + " ORDER BY " + PICKUP_TIME + " LIMIT " + begin + ", " + end;
        } else {
            // A row whose status is NULL fails both "!=" tests and also matches neither 4 nor 5,
            // so it appears in neither list.
            selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "!=4 and " + STATUS + "!=5 GROUP BY " + BOOK_ID + " ORDER BY " + PICKUP_TIME + " DESC LIMIT " + begin + ", " + end;
        }
        if (!sqLiteDatabase.isOpen()) SQLiteDatabase.openOrCreateDatabase(sqLiteDatabase.getPath(), null);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        List<Book> bookings = null;
        if (cursor.moveToFirst()) {
            bookings = new ArrayList<>();
            // Walks every row from the first to past the last; getFromCursor reads the row the
            // cursor is on at each step.
            while (cursor.isAfterLast() == false) {
                Book book = getFromCursor(cursor);
                bookings.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return bookings;
    }

    /**
     * True when the booking table holds at least one row of any status. The message table is not
     * checked.
     */
    public boolean isNotEmpty() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * True when at least one booking has a status other than 4 or 5. This is the same filter as
     * the non-reservation branch of getListBooking, applied without paging.
     */
    public boolean hasOnDemandBook() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "!=4 and " + STATUS + "!=5";
        if (!sqLiteDatabase.isOpen()) SQLiteDatabase.openOrCreateDatabase(sqLiteDatabase.getPath(), null);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Rebuilds a Book from the current cursor row by looking up each column by name. That works
     * here because every caller selects all columns with SELECT *.
     */
    private Book getFromCursor(Cursor cursor) {
        Book book = new Book();
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex(PICKUP_TIME)));
        book.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        book.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
        book.setLocalToken(cursor.getString(cursor.getColumnIndex(LOCAL_TOKEN)));
        book.setCrossToken(cursor.getString(cursor.getColumnIndex(CROSS_TOKEN)));
        book.setGateway(cursor.getString(cursor.getColumnIndex(GATE_WAY)));
        book.setCardMask(cursor.getString(cursor.getColumnIndex(CARD_MASK)));
        book.setNote(cursor.getString(cursor.getColumnIndex(NOTE)));
        book.setVehicleTypeRequest(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE_REQUEST)));
        book.setVhcId(cursor.getString(cursor.getColumnIndex(VEHICLE_ID)));
        book.setDriverAvatar(cursor.getString(cursor.getColumnIndex(DRIVER_AVATAR)));
        book.setDriverFirstName(cursor.getString(cursor.getColumnIndex(DRIVER_FIRST_NAME)));
        book.setDriverLastName(cursor.getString(cursor.getColumnIndex(DRIVER_LAST_NAME)));
        book.setDriverPhone(cursor.getString(cursor.getColumnIndex(DRIVER_PHONE)));
        book.setDriverUserId(cursor.getString(cursor.getColumnIndex(DRIVER_USER_ID)));
        book.setVehicleAvatar(cursor.getString(cursor.getColumnIndex(VEHICLE_AVATAR)));
        book.setVehicleMakeName(cursor.getString(cursor.getColumnIndex(VEHICLE_MAKE)));
        book.setVehicleModelName(cursor.getString(cursor.getColumnIndex(VEHICLE_MODEL)));
        book.setPlateNumber(cursor.getString(cursor.getColumnIndex(PLATE_NUMBER)));
        book.setLiked(cursor.getString(cursor.getColumnIndex(LIKE)));
        book.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        book.setPolicies(cursor.getString(cursor.getColumnIndex(POLICIES)));
        book.setCurrencySymbol(cursor.getString(cursor.getColumnIndex(SYMBOL)));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex(SYMBOL_ISO)));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        book.setAirline(cursor.getString(cursor.getColumnIndex(BOOK_AIRLINE)));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex(BOOK_FLIGHT)));
        // The three flags are stored as the text "true" or "false" by getContentValues; any other
        // stored text reads back as false.
        book.setCrossZone(cursor.getString(cursor.getColumnIndex(CROSS_ZONE)).equals("true") ? true : false);
        book.setSameZone(cursor.getString(cursor.getColumnIndex(SAME_ZONE)).equals("true") ? true : false);
        book.setTimePickUp(cursor.getString(cursor.getColumnIndex(TIME_PICKUP)).equals("true") ? true : false);
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex(P_ADDRESS)));
        // The geo array puts longitude first: index 0 is p_lng and index 1 is p_lat.
        // getContentValues writes the same order, so a pickup at latitude 10, longitude 20 is
        // stored and rebuilt as {20, 10}.
        double[] geo = new double[2];
        geo[0] = cursor.getDouble(cursor.getColumnIndex(P_LNG));
        geo[1] = cursor.getDouble(cursor.getColumnIndex(P_LAT));
        pickup.setGeo(geo);
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex(P_ZIP_CODE)));
        pickup.setBusinessName(cursor.getString(cursor.getColumnIndex(P_BUSINESS_NAME)));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex(P_TIMEZONE)));
        book.setPickup(pickup);

        // A destination object is built only when an address is stored. Otherwise setDestination
        // is never called and the Book keeps whatever destination its constructor gives it.
        String destinationAddress = cursor.getString(cursor.getColumnIndex(D_ADDRESS));
        if (!TextUtils.isEmpty(destinationAddress)) {
            BookingLocation destination = new BookingLocation();
            destination.setAddress(destinationAddress);
            double[] geodes = new double[2];
            geodes[0] = cursor.getDouble(cursor.getColumnIndex(D_LNG));
            geodes[1] = cursor.getDouble(cursor.getColumnIndex(D_LAT));
            destination.setGeo(geodes);
            destination.setZipCode(cursor.getString(cursor.getColumnIndex(D_ZIP_CODE)));
            destination.setBusinessName(cursor.getString(cursor.getColumnIndex(D_BUSINESS_NAME)));
            book.setDestination(destination);
        }
        return book;
    }

    /**
     * Inserts each booking with its own insert call, with no surrounding transaction. An existing
     * row with the same bookId is not replaced; a second row is added.
     */
    public void addListBooking(List<Book> bookings) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        for (Book book : bookings) {
            insertDatabase(sqLiteDatabase, book);
        }
    }

    public void addBook(Book book) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        insertDatabase(sqLiteDatabase, book);
    }

    /**
     * Stores an incoming message, with isSender set to 0. m_status is left unset, so the column
     * stays NULL for received messages.
     */
    public void addMessageReceiver(Message model, String bookId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_MESSAGE_ID, model.getId());
        values.put(M_TIME, model.getTime());
        values.put(M_CONTENT, model.getMessage());
        values.put(M_IS_SENDER, 0);
        values.put(M_BOOK_ID, bookId);
        sqLiteDatabase.insert(TABLE_NAME_MESSAGE, null, values);
    }

    /**
     * Stores an outgoing message with isSender set to 1 and m_status starting at 0.
     * updateMessageStatus later changes that status by message id.
     */
    public void addMessageSend(Message model, String bookId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_MESSAGE_ID, model.getId());
        values.put(M_TIME, model.getTime());
        values.put(M_CONTENT, model.getMessage());
        values.put(M_IS_SENDER, 1);
        values.put(M_STATUS, 0);
        values.put(M_BOOK_ID, bookId);
        sqLiteDatabase.insert(TABLE_NAME_MESSAGE, null, values);
    }

    /**
     * Returns every message stored for the booking, in the order SQLite returns them; no ORDER BY
     * is applied. Returns null, not an empty list, when the booking has no messages.
     */
    public ArrayList<Message> getMessages(String bookId) {
        ArrayList<Message> messageArrayList = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selectQuery = "select  * from " + TABLE_NAME_MESSAGE + " where " + M_BOOK_ID + "=?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            messageArrayList = new ArrayList<>();
            while (cursor.isAfterLast() == false) {
                // isSender is rebuilt as a boolean from the stored 0 or 1. Any value above 0
                // counts as sent by this user.
                Message model = new Message(cursor.getString(cursor.getColumnIndex(M_MESSAGE_ID)),
                        cursor.getInt(cursor.getColumnIndex(M_IS_SENDER)) > 0 ? true : false,
                        cursor.getString(cursor.getColumnIndex(M_CONTENT)),
                        cursor.getString(cursor.getColumnIndex(M_TIME)),
                        cursor.getInt(cursor.getColumnIndex(M_STATUS)));
                messageArrayList.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messageArrayList;
    }

    /**
     * Matches on messageID alone, across all bookings, so every row carrying that id gets the new
     * status.
     */
    public void updateMessageStatus(String messageID,int status){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_STATUS, status);
        sqLiteDatabase.update(TABLE_NAME_MESSAGE, values, M_MESSAGE_ID + "=?", new String[]{String.valueOf(messageID)});
    }

    /**
     * Rewrites only the note column. Every row with that bookId is changed, including duplicates.
     */
    public void updateNote(String bookId, String note) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOTE, note);
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Rewrites all booking columns from the Book. Destination columns are written only when the
     * Book has a destination with a non-empty address. When it has none, the previously stored
     * destination stays in the row.
     */
    public void updateBook(Book book) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = getContentValues(book);
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(book.getBookId())});
    }

    /**
     * Same as updateBook; it also sets driverLat and driverLon from the Book, the same values
     * getContentValues has already written.
     */
    public void updateBookRequest(Book book) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = getContentValues(book);
        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(book.getBookId())});
    }

    /**
     * Changes only the status, which moves the booking between the two getListBooking groups when
     * it changes to or from 4 or 5.
     */
    public void updateStatus(String bookId, int status) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Reads only the two driver coordinate columns, so they are fetched by position: index 0 is
     * latitude and index 1 is longitude, following the SELECT order.
     */
    public LatLng getDriverLatLng(String bookId) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selectQuery = "SELECT " + DRIVER_LAT + "," + DRIVER_LON + " FROM " + TABLE_NAME + " where " + BOOK_ID + "=?";
        LatLng latLng = null;
        if (!sqLiteDatabase.isOpen()) SQLiteDatabase.openOrCreateDatabase(sqLiteDatabase.getPath(), null);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            double lat = cursor.getDouble(0);
            double lng = cursor.getDouble(1);

            // A stored position of exactly 0,0 is treated as no position yet and returns null. A
            // position with only one of the two at zero, such as 0 and 5, is still returned.
            if (!(lat == 0 && lng == 0)) {
                latLng = new LatLng(lat, lng);
            }
        }
        cursor.close();
        return latLng;
    }

    /**
     * Writes the driver position onto the rows for one booking.
     */
    public void updateDriverLocation(double lat, double lng, String bookId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DRIVER_LAT, lat);
        values.put(DRIVER_LON, lng);
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Writes the driver position onto every booking row whose driverUserId matches, so a driver
     * assigned to several stored bookings moves in all of them at once.
     */
    public void updateDriverLocationByUserId(double lat, double lng, String userId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DRIVER_LAT, lat);
        values.put(DRIVER_LON, lng);
        sqLiteDatabase.update(TABLE_NAME, values, DRIVER_USER_ID + "=?", new String[]{String.valueOf(userId)});
    }

    /**
     * Plain insert with no conflict handling; calling it twice for the same Book leaves two rows.
     */
    private void insertDatabase(SQLiteDatabase sqLiteDatabase, Book book) {
        ContentValues values = getContentValues(book);
        sqLiteDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Flattens a Book into the booking table's columns. The Book must have a non-null pickup whose
     * geo array has at least two entries. Index 0 is stored as longitude and index 1 as latitude.
     */
    private ContentValues getContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put(PICKUP_TIME, book.getPickUpTime());
        values.put(BOOK_ID, book.getBookId());
        values.put(FLEET_ID, book.getFleetId());
        values.put(LOCAL_TOKEN, book.getLocalToken());
        values.put(CROSS_TOKEN, book.getCrossToken());
        values.put(GATE_WAY, book.getGateway());
        values.put(CARD_MASK, book.getCardMask());
        values.put(NOTE, book.getNote());
        values.put(VEHICLE_TYPE_REQUEST, book.getVehicleTypeRequest());
        values.put(VEHICLE_ID, book.getVhcId());
        values.put(DRIVER_AVATAR, book.getDriverAvatar());
        values.put(DRIVER_FIRST_NAME, book.getDriverFirstName());
        values.put(DRIVER_LAST_NAME, book.getDriverLastName());
        values.put(DRIVER_PHONE, book.getDriverPhone());
        values.put(DRIVER_USER_ID, book.getDriverUserId());
        values.put(VEHICLE_AVATAR, book.getVehicleAvatar());
        values.put(VEHICLE_MAKE, book.getVehicleMakeName());
        values.put(VEHICLE_MODEL, book.getVehicleModelName());
        values.put(PLATE_NUMBER, book.getPlateNumber());
        values.put(LIKE, book.getLiked());
        values.put(STATUS, book.getStatus());
        values.put(POLICIES, book.getPolicies());
        values.put(SYMBOL, book.getCurrencySymbol());
        values.put(SYMBOL_ISO, book.getCurrencyISO());
        values.put(BOOK_FROM, book.getBookFrom());
        values.put(CROSS_ZONE, book.isCrossZone() ? "true" : "false");
        values.put(SAME_ZONE, book.isSameZone() ? "true" : "false");
        values.put(TIME_PICKUP, book.isTimePickUp() ? "true" : "false");
        values.put(P_ADDRESS, book.getPickup().getAddress());
        values.put(P_LNG, book.getPickup().getGeo()[0]);
        values.put(P_LAT, book.getPickup().getGeo()[1]);
        values.put(P_ZIP_CODE, book.getPickup().getZipCode());
        values.put(P_BUSINESS_NAME, book.getPickup().getBusinessName());
        values.put(P_TIMEZONE, book.getPickup().getTimezone());
        values.put(BOOK_AIRLINE, book.getAirline());
        values.put(BOOK_FLIGHT, book.getFlightNumber());
        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        // Destination columns are added only for a destination with a non-empty address. On insert
        // they stay NULL, and getFromCursor then skips the destination. On update the old
        // destination values are kept.
        if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            values.put(D_ADDRESS, book.getDestination().getAddress());
            values.put(D_LNG, book.getDestination().getGeo()[0]);
            values.put(D_LAT, book.getDestination().getGeo()[1]);
            values.put(D_ZIP_CODE, book.getDestination().getZipCode());
            values.put(D_BUSINESS_NAME, book.getDestination().getBusinessName());
        }
        return values;
    }

    /**
     * Deletes every booking row with that id. Messages stored under the same bookId are not
     * removed.
     */
    public void deleteBooking(String bookId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_NAME, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The where clause "1" is always true, so both tables are emptied while the schema is kept.
     */
    public void clear() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_NAME, "1", null);
        sqLiteDatabase.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    /**
     * Sets the status to Book.DROP_OFF and overwrites the destination columns in the same update.
     * destination must be non-null and have a geo array of at least two entries, read as longitude
     * then latitude.
     */
    public void updateStatusDropOff(String bookId, BookingLocation destination) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATUS, Book.DROP_OFF);
        values.put(D_BUSINESS_NAME, destination.getBusinessName());
        values.put(D_ADDRESS, destination.getAddress());
        values.put(D_LAT, destination.getGeo()[1]);
        values.put(D_LNG, destination.getGeo()[0]);
        values.put(D_ZIP_CODE, destination.getZipCode());
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Overwrites only the destination columns and leaves the status unchanged. The geo index order
     * is the same as in updateStatusDropOff and getContentValues.
     */
    public void updateDestination(String bookId,BookingLocation destination){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(D_BUSINESS_NAME, destination.getBusinessName());
        values.put(D_ADDRESS, destination.getAddress());
        values.put(D_LAT, destination.getGeo()[1]);
        values.put(D_LNG, destination.getGeo()[0]);
        values.put(D_ZIP_CODE, destination.getZipCode());
        sqLiteDatabase.update(TABLE_NAME, values, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }
}
