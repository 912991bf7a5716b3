/*
 * Stores trip receipts taken from Rate objects in one local SQLite table, with a column per amount
 * plus currency, payer and booking id. Writes go through addReceipt, which addListReceipts calls
 * in a loop. Reads rebuild a Rate with getRateFromCursor, matching columns by name. Rows are
 * removed per booking id or all at once. A version change drops the table, so stored receipts are
 * lost on upgrade.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.mivitra.taxi.client.core.model.Rate;

import java.util.List;

public class ReceiptDB extends SQLiteOpenHelper {
    /**
     * Shared helper created on the first getInstance call and reused afterwards.
     */
    private static ReceiptDB instance = null;

    public static synchronized ReceiptDB getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiptDB(context);
        }
        return instance;
    }
    final String TABLE_NAME = "receipt";
    final String SYMBOL = "symbol";
    final String TOTAL = "total";
    final String PAID_BY = "paidBy";
    final String TIP = "tip";
    final String PROMO = "promo";
    final String BOOK_ID = "bookId";
    final String FARE = "fare";
    final String SUBTOTAL = "subTotal";
    // database version
    private static final int DATABASE_VERSION = 3;
    // database name
    private static final String DATABASE_NAME = "receipt.db";
    /**
     * bookId has no key or unique constraint, so several rows can share one booking id.
     */
    final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + "(" + SYMBOL + " TEXT"
            + "," + TOTAL + " DOUBLE"
            + "," + PAID_BY + " TEXT"
            + "," + TIP + " DOUBLE"
            + "," + PROMO + " DOUBLE"
            + "," + FARE + " DOUBLE"
            + "," + SUBTOTAL + " DOUBLE"
            + "," + BOOK_ID + " TEXT"
            + ")";

    /**
     * The constructor is public, so a caller can also build a separate helper on the same file
     * without going through getInstance.
     */
    public ReceiptDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Always inserts; a second call with the same bookId adds another row and leaves the first one
     * in place.
     */
    public void addReceipt(Rate rate) {
        ContentValues values = new ContentValues();
        values.put(SYMBOL, rate.getCurrencyISO());
        values.put(TOTAL, rate.getTotal());
        values.put(PAID_BY, rate.getPaidBy());
        values.put(TIP, rate.getTip());
        values.put(PROMO, rate.getPromoAmount());
        values.put(BOOK_ID, rate.getBookId());
        values.put(FARE, rate.getFare());
        values.put(SUBTOTAL, rate.getSubTotal());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Each rate is a separate insert with no surrounding transaction, so a failure partway leaves
     * the earlier receipts written.
     */
    public void addListReceipts(List<Rate> listRate) {
        for (Rate rate: listRate) {
            addReceipt(rate);
        }
    }

    /**
     * Returns null when no row matches; when several rows share the bookId, the first one the
     * cursor yields is used.
     */
    public Rate getReceipt (String bookId) {
        Rate rate = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from receipt where bookId=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});

        if (cursor.moveToFirst()) {
            rate = getRateFromCursor(cursor);
        }
        cursor.close();
        return rate;
    }

    /**
     * Takes the first row of a query with no ORDER BY, which SQLite does not tie to insertion
     * order. An empty table gives null, and so does any exception, which is printed and swallowed.
     */
    public Rate getReceiptOnTop () {
        Rate rate = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from receipt";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                rate = getRateFromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Removes every row carrying this bookId, including any duplicates that addReceipt left.
     */
    public void delete(String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "1", null);
    }
    /**
     * Reads whichever row the cursor currently points at, so the caller must have moved it onto a
     * row first.
     */
    @NonNull
    private Rate getRateFromCursor(Cursor cursor) {
        Rate rate = new Rate();
        rate.setTotal(cursor.getDouble(cursor.getColumnIndex(TOTAL)));
        rate.setSubTotal(cursor.getDouble(cursor.getColumnIndex(SUBTOTAL)));
        rate.setCurrencyISO(cursor.getString(cursor.getColumnIndex(SYMBOL)));
        rate.setPaidBy(cursor.getString(cursor.getColumnIndex(PAID_BY)));
        rate.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        rate.setFare(cursor.getDouble(cursor.getColumnIndex(FARE)));
        rate.setTip(cursor.getDouble(cursor.getColumnIndex(TIP)));
        rate.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(PROMO)));
        return  rate;
    }
}
