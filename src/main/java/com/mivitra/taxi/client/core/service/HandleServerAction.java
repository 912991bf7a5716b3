/*
 * Applies server push events about a booking to the locally stored Book and tells the user through
 * the notification manager. Most handlers follow the same path: read "bookId", load the Book from
 * BookDB, return quietly if none is stored, change fields or status, write back or delete, then
 * push a notification. A missing required key throws JSONException, which is only printed, so the
 * handler stops partway with any earlier database change already made. addRemind and deleteRemind
 * keep a device calendar event per booking, and they find each other's events only through the
 * same formatted title_reminder string.
 */
package com.mivitra.taxi.client.core.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {

    public static void onAcceptJob(JSONObject param, int remindTime, Context mContext, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                String message = mContext.getString(R.string.booking_accepted);
                // Status is read before the server's new status is applied, so a booking already
                // at 1, 5 or 6 gets the re-accepted wording.
                if((mBook.getStatus() == 1 || mBook.getStatus() == 5 || mBook.getStatus() == 6)) {
                    message = mContext.getString(R.string.booking_re_accepted);
                }
                // The drvInfo fields read with getString are required; if one is missing the
                // exception skips everything below, including the database update and the
                // notification.
                if(param.has("drvInfo")) {
                    JSONObject drvInfo = param.getJSONObject("drvInfo");
                    mBook.setVehicleType(drvInfo.getString("vehicleType"));
                    mBook.setLiked(drvInfo.getString("liked"));
                    mBook.setPlateNumber(drvInfo.getString("plateNumber"));
                    mBook.setDriverFirstName(drvInfo.getString("firstName"));
                    mBook.setDriverLastName(drvInfo.getString("lastName"));
                    // Appends the current time in milliseconds, so each acceptance stores a
                    // different avatar URL string even for the same image.
                    mBook.setDriverAvatar(drvInfo.getString("avatar") + "?&amp;" + System.currentTimeMillis());
                    mBook.setDriverPhone(drvInfo.getString("phone"));
                    mBook.setVehicleAvatar(drvInfo.getString("vehicleAvatar"));
                    mBook.setVehicleMakeName(drvInfo.getString("vehicleMakeName"));
                    mBook.setVehicleModelName(drvInfo.getString("vehicleModelName"));
                    if (drvInfo.has("fleetId")) {
                        mBook.setFleetId(drvInfo.getString("fleetId"));
                    }
                    if (drvInfo.has("userId")) {
                        mBook.setDriverUserId(drvInfo.getString("userId"));
                    }
                    if(drvInfo.has("vhcId"))
                        mBook.setVhcId(drvInfo.getString("vhcId"));
                }
                if (param.has("cancelInfo")) {
                    JSONObject cancelInfo = param.getJSONObject("cancelInfo");
                    if (cancelInfo.has("policies")) {
                        JSONObject policies = cancelInfo.getJSONObject("policies");
                        if (policies.has("value")) {
                            mBook.setPolicies(policies.getString("value"));
                        }
                    }
                }

                if (param.has("currencySymbol")) {
                    mBook.setCurrencySymbol(param.getString("currencySymbol"));
                }

                if (param.has("currencyISO")) {
                    mBook.setCurrencyISO(param.getString("currencyISO"));
                }

                // Uses the status from before this event; a reminder is only added when the stored
                // booking was at 4.
                if(mBook.getStatus() == 4) {
                    addRemind(mContext, remindTime, mBook);
                }
                // Captured before setStatus overwrites the old status, because the check below
                // needs to know whether the booking was at 1 or 6 before this event.
                boolean checkAdvanced = (mBook.getStatus() == 1 || mBook.getStatus() == 6);
                mBook.setStatus(param.getString("status"));
                BookDB.getInstance(mContext).updateBookRequest(mBook);
                // The -2 flag is set after updateBookRequest, so it rides only on the in-memory
                // Book passed to the notification and is not written by that call.
                if(checkAdvanced && mBook.getStatus() == 5) {
                    mBook.setUpdateStatus(-2);
                }
                mNotificationManager.pushNotificationBook(mBook, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNoShowJob(final JSONObject param,final Context mContext, final QUpNotificationManager mNotificationManager) {
        try {
            final String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                // The booking is deleted before the receipt is parsed, so a missing "ticketDetail"
                // or "charge" key leaves it deleted with no notification sent.
                BookDB.getInstance(mContext).deleteBooking(bookId);
                Gson gson = new Gson();
                Receipt receipt = gson.fromJson(param.getJSONObject("ticketDetail").toString(), Receipt.class);

                String message = mContext.getString(R.string.inform_no_show);
                if(param.getBoolean("charge")) {
                    // The charged message embeds the total rounded for the receipt's currency.
                    String total  = NumberUtils.roundNumber(receipt.getCurrencyISO(),receipt.getTotal());
                    message = mContext.getString(R.string.inform_no_show_charged, total);
                }
                receipt.setPaidBy("No show");
                mNotificationManager.pushNotificationReceipt(receipt, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onArrived(JSONObject param, Context mContext,QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                // Status 6 is set on the in-memory copy as well as in the database, so the
                // notification sees the same status that was stored.
                mBook.setStatus(6);
                BookDB.getInstance(mContext).updateStatus(mBook.getBookId(), 6);
                String message = mContext.getString(R.string.booking_arrived);
                mNotificationManager.pushNotificationBook(mBook, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNoDriver(JSONObject param, Context mContext, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                // Only a booking at status 4 is reset to 0 and flagged -2; bookings in any other
                // status keep their state but still get the retry notification.
                if(mBook.getStatus() == 4) {
                    mBook.setStatus(0);
                    BookDB.getInstance(mContext).updateBook(mBook);
                    mBook.setUpdateStatus(-2);
                }
                mNotificationManager.pushNotificationBook(mBook, mContext.getString(R.string.try_dispatch));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other handlers, this one never reads BookDB; everything comes from the "ticket"
     * object and is handed straight to the notification manager.
     */
    public static void onCompleteJob(JSONObject param, Context mContext,QUpNotificationManager mNotificationManager, boolean isFromNotification) {
        try {
            String message = mContext.getString(R.string.success_payment);
            if(param.has("paymentBy")) {
                int paymentBy = param.getInt("paymentBy");
                // paymentBy 0 selects the card-payment message; any other value, or a missing key,
                // keeps the generic success text.
                if (paymentBy == 0) {
                    message = mContext.getString(R.string.success_payment_cc);
                }
            }
            JSONObject mTicket =  param.getJSONObject("ticket");
            String bookId = mTicket.getString("bookId");
            // Only total, fare and subTotal are rounded to two decimals; tip, promoAmount,
            // airportSurcharge, techFee and heavyTraffic pass through unrounded. All of these
            // ticket keys are required.
            mNotificationManager.pushNotificationReceiptComplete(bookId, mTicket.getString("currencyISO"), NumberUtils.round(mTicket.getDouble("total"),2), mTicket.getString("paidBy"), mTicket.getDouble("tip"),
                    mTicket.getDouble("promoAmount"), mTicket.getDouble("airportSurcharge"), NumberUtils.round(mTicket.getDouble("fare"),2), NumberUtils.round(mTicket.getDouble("subTotal"),2),
                    mTicket.getDouble("techFee"), mTicket.getDouble("heavyTraffic"), message, isFromNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCancelJob(JSONObject param, Context mContext,QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            String canceller = param.getString("canceller");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                BookDB.getInstance(mContext).deleteBooking(bookId);
                Gson gson = new Gson();
                // The receipt is built from the whole event object; the addresses and driver name
                // are then filled in from the stored Book, which is still in memory after the
                // database delete.
                Receipt receipt = gson.fromJson(param.toString(), Receipt.class);
                receipt.setPickup(mBook.getPickup().getAddress());
                if(mBook.getDestination() != null)
                    receipt.setDestination(mBook.getDestination().getAddress());
                String driverName = null;
                if(!TextUtils.isEmpty(mBook.getDriverFirstName())) {
                    driverName = mBook.getDriverFirstName();
                }
                if(!TextUtils.isEmpty(mBook.getDriverLastName())) {
                    // The names are joined with no separator, so first "Ann" and last "Lee" give
                    // "AnnLee"; if both are empty the driver name stays null.
                    driverName = driverName == null ? mBook.getDriverLastName() : driverName + mBook.getDriverLastName();
                }
                receipt.setDriverName(driverName);
                String message;
                if(canceller != null && canceller.equals("CC")) {
                    receipt.setPaidBy("Canceled by CC");
                    message = mContext.getString(R.string.operator_cancel_request);

                } else {
                    receipt.setPaidBy("Canceled by driver");
                    // "charge" and "techFee" are only read on the driver branch, so a CC
                    // cancellation does not need them.
                    if(param.getBoolean("charge")) {
                        receipt.setTechFee(param.getDouble("techFee"));
                        // Subtotal and fare are both total minus the tech fee; for example, a
                        // total of 12.5 with techFee 2.5 sets both to 10.0.
                        receipt.setSubTotal(receipt.getTotal() - receipt.getTechFee());
                        receipt.setFare(receipt.getTotal() - receipt.getTechFee());
                        message = mContext.getString(R.string.confirm_cancel_book_charge, NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
                    } else {
                        message = mContext.getString(R.string.inform_job_cancel);
                    }
                }
                // Removes the calendar event that addRemind may have created for this booking;
                // with no READ_CALENDAR permission nothing is removed.
                deleteRemind(mContext, bookId);
                mNotificationManager.pushNotificationReceipt(receipt, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onIncident(JSONObject param, Context mContext, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                BookDB.getInstance(mContext).deleteBooking(bookId);
                String message = mContext.getString(R.string.receipt_complete_without_payment);
                // The Book was already deleted from the database; the in-memory copy is still
                // valid for building the home-screen notification.
                mNotificationManager.pushNotificationToHome(mBook, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onEditBookCC(JSONObject param, Context mContext, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if(mBook != null) {
                // "dt" is required; inside it, "request", "time" and each of their fields are
                // optional and only overwrite what is present.
                JSONObject dt = param.getJSONObject("dt");
                if(dt.has("request")) {
                    JSONObject mRequest = dt.getJSONObject("request");
                    if(mRequest.has("destination")) {
                        Gson gson = new Gson();
                        String jsonDestination = mRequest.getJSONObject("destination").toString();
                        BookingLocation mDestination = gson.fromJson(jsonDestination, BookingLocation.class);
                        mBook.setDestination(mDestination);
                    }
                    if(mRequest.has("pickup")) {
                        Gson gson = new Gson();
                        String jsonPickup = mRequest.getJSONObject("pickup").toString();
                        BookingLocation mPickup = gson.fromJson(jsonPickup, BookingLocation.class);
                        mBook.setPickup(mPickup);
                    }

                    if(mRequest.has("vehicleTypeRequest")) {
                        mBook.setVehicleTypeRequest(mRequest.getString("vehicleTypeRequest"));
                    }
                    if(mRequest.has("note")) {
                        mBook.setNote(mRequest.getString("note"));
                    }
                }
                if(dt.has("time")) {
                    JSONObject mTime = dt.getJSONObject("time");
                    if(mTime.has("pickUpTime")) {
                        mBook.setPickUpTime(mTime.getString("pickUpTime"));
                    }
                }
                BookDB.getInstance(mContext).updateBook(mBook);
                String message = mContext.getString(R.string.edit_booking_by_cc);
                mNotificationManager.pushNotificationBook(mBook, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // method to update reservation's information
    public static void onUpdateBookReservation(JSONObject object, Context context) {
        try {
            String bookId = object.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if(book != null) {
                JSONObject dt = object.getJSONObject("dt");
                if(dt.has("request")) {
                    JSONObject mRequest = dt.getJSONObject("request");
                    if(mRequest.has("destination")) {
                        Gson gson = new Gson();
                        String jsonDestination = mRequest.getJSONObject("destination").toString();
                        BookingLocation mDestination = gson.fromJson(jsonDestination, BookingLocation.class);
                        book.setDestination(mDestination);
                    }
                    if(mRequest.has("pickup")) {
                        Gson gson = new Gson();
                        String jsonPickup = mRequest.getJSONObject("pickup").toString();
                        BookingLocation mPickup = gson.fromJson(jsonPickup, BookingLocation.class);
                        book.setPickup(mPickup);
                    }

                    if(mRequest.has("vehicleTypeRequest")) {
                        book.setVehicleTypeRequest(mRequest.getString("vehicleTypeRequest"));
                    }
                    if(mRequest.has("note")) {
                        book.setNote(mRequest.getString("note"));
                    }
                }
                if(dt.has("time")) {
                    JSONObject mTime = dt.getJSONObject("time");
                    if(mTime.has("pickUpTime")) {
                        book.setPickUpTime(mTime.getString("pickUpTime"));
                    }
                }
                BookDB.getInstance(context).updateBook(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onStartTrips(JSONObject param, Context mContext,QUpNotificationManager mNotificationManager) {
        try {
            String bookId = param.getString("bookId");
            Book mBook = BookDB.getInstance(mContext).getBooking(bookId);
            if (mBook != null) {
                String message = mContext.getString(R.string.booking_started);
                // Status 1 is written to the database and the in-memory copy, the reminder is
                // removed since the trip has begun, and -2 is set only on the copy passed to the
                // notification.
                BookDB.getInstance(mContext).updateStatus(mBook.getBookId(), 1);
                mBook.setStatus(1);
                deleteRemind(mContext, mBook.getBookId());
                mBook.setUpdateStatus(-2);
                mNotificationManager.pushNotificationBook(mBook, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The event starts at the pickup time parsed as GMT, has a zero-length duration, goes to
     * calendar ID 1, and gets an alert reminder `time` minutes before the start.
     */
    public static void addRemind(Context context, int time, Book mBook) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, DateUtils.parseDateGMT(mBook.getPickUpTime()).getTime());
        // This title is the only link to the event; deleteRemind searches for exactly this
        // formatted string, so both must use the same resource and booking ID.
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, mBook.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, mBook.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, mBook.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.DURATION, "+P0H");
        values.put(CalendarContract.Events.HAS_ALARM, true);
        // insert event to calendar
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            try {
                if (uri != null) {
                    // get the event ID that is the last element in the Uri
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    // add reminders
                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    reminders.put(CalendarContract.Reminders.MINUTES, time);
                    // A failure here is swallowed, so the event can be left in the calendar
                    // without its reminder.
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                }
            } catch(Exception e) {

            }
        }
    }

    public static void deleteRemind(Context context, String bookId) {
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Events._ID
        };
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        // Matches the event title exactly against the same formatted string addRemind used.
        String selection = "((title = ?))";
        String[] selectionArgs = new String[] {context.getString(R.string.title_reminder, bookId)};
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
            if (cur != null) {
                // Only the first matching event is deleted; if several events share the title, the
                // rest stay.
                if (cur.moveToFirst()) {
                    long id = cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    context.getContentResolver().delete(deleteUri, null, null);
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }
    }
}
