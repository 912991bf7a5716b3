/*
 * Turns booking, receipt, inbox and chat events into system notifications and Otto bus events.
 * Most methods first post the bus events that let open screens update or drop a booking. They then
 * build the Intent for the screen to open and hand it to pushNotification, which cancels the app's
 * earlier notifications and shows one, so only the latest one stays. Notification ids are the
 * numeric booking id, or the current time for inbox items. getContext prefers the activity
 * returned by PsgActivity.getInstance and falls back to the context passed to the constructor.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Rate;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookFragment;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

public class QUpNotificationManager {

    public final static String TAG = "direct_tag";
    public final static String IS_FROM_NOTIFICATION = "is_from_notification";
    private NotificationManager nm;
    private Bus mBus;
    /**
     * Set when a payment-complete screen is not opened directly and the call did not come from a
     * notification. Being static, it is shared by every instance.
     */
    public static Intent currentIntent;
    private Context mContext;

    public QUpNotificationManager(Context context, NotificationManager notificationManager, Bus bus) {
        this.mBus = bus;
        this.nm = notificationManager;
        mContext = context;
    }

    public Context getContext() {
        // Uses the current activity when one is registered, so the instanceof checks below can
        // tell which screen is in front.
        if (PsgActivity.getInstance() != null)
            return PsgActivity.getInstance();
        else
            return mContext;
    }

    public void pushNotificationBook(Book book, String format) {
        Intent intent = new Intent();
        mBus.post(new UpdateBookEvent(book));
        intent.setClass(getContext(), MyBookDetailActivity.class);
        intent.putExtra(MyBookFragment.BOOK, book.getBookId());
        // Integer.parseInt needs a numeric booking id and throws NumberFormatException for any
        // other id.
        pushNotification(Integer.parseInt(book.getBookId()), format, intent);
    }

    public void pushNotificationToHome(Book book, String format) {
        Intent intent = new Intent();
        // REMOVE status is carried in the UpdateBookEvent. A FinishEvent is posted with the
        // booking id as well.
        book.setUpdateStatus(Book.REMOVE);
        mBus.post(new UpdateBookEvent(book));
        mBus.post(new FinishEvent(book.getBookId()));
        intent.setClass(getContext(), QUpMainActivity.class);
        pushNotification(Integer.parseInt(book.getBookId()), format, intent);
    }

    public void pushNotificationReceipt(Receipt receipt, String message) {
        // Only the booking id is known here, so a bare Book with REMOVE status carries it in the
        // update event.
        Book book = new Book(receipt.getBookId());
        book.setUpdateStatus(Book.REMOVE);
        mBus.post(new UpdateBookEvent(book));
        mBus.post(new UpdateReceiptEvent(receipt, message));
        Intent intent = new Intent(getContext(), ReceiptDetailActivity.class).putExtra("receipt", receipt);
        pushNotification(Integer.parseInt(receipt.getBookId()), message, intent);
    }

    public void pushNotificationNewInbox(Inbox inbox, String message) {
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        // The Inbox travels to QUpMainActivity inside a FragmentEvent extra.
        FragmentEvent event = new FragmentEvent(6, inbox);
        intent.putExtra("event", event);
        // Casting the time in milliseconds to int keeps only its low 32 bits, which gives a
        // per-call id unrelated to bookings.
        pushNotification((int)System.currentTimeMillis(), message, intent);
    }

    public void pushNotificationReceiptComplete(final String bookId, String currency, double value, String paidBy,
                                                double tip, double tollFee, double bookingFee,
                                                double cleaningFee, double transactionFee, double otherFee,
                                                double surcharge, String message, boolean isFromNotification) {

        // The receipt is saved to ReceiptDB and the booking removed from BookDB before any screen
        // is opened or notified.
        ReceiptDB.getInstance(getContext()).addReceipt(new Rate(bookId, currency, value, cleaningFee, tip, tollFee, transactionFee, paidBy));
        BookDB.getInstance(getContext()).deleteBooking(bookId);
        Book book = new Book(bookId);
        book.setUpdateStatus(Book.REMOVE);
        mBus.post(new UpdateBookEvent(book));
        // launch payment complete directly when the app is visible and not on splash,
        // otherwise show a notification

        Intent intent = new Intent(getContext(), PaymentCompletedActivity.class);
        intent.putExtra("bookId", bookId);
        try {
            // On the splash screen or in the background, a notification is shown. currentIntent
            // keeps the intent only when this call did not come from a notification.
            if (getContext() instanceof SplashActivity || !DeviceUtils.isAppVisible(getContext())) {
                if (!isFromNotification) {
                    currentIntent = intent;
                }
                pushNotification(Integer.parseInt(bookId), message, intent);
            } else {
                // NEW_TASK allows starting from a context that is not an activity; CLEAR_TOP
                // closes activities above an existing PaymentCompletedActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        } catch (AndroidRuntimeException exception) {
            // If starting the activity fails, falls back to the same notification path as the
            // background case.
            if (!isFromNotification) {
                currentIntent = intent;
            }
            pushNotification(Integer.parseInt(bookId), message, intent);
            exception.printStackTrace();
        }
    }

    public void pushNotificationMessage (String bookId, String format) {
        // No notification is shown while the chat screen is in front and the app is visible.
        if (getContext() instanceof MessagesActivity && DeviceUtils.isAppVisible(getContext())) {
            return;
        }
        Intent intent = new Intent(getContext(), MessagesActivity.class);
        intent.putExtra("book", bookId);
        pushNotification(Integer.parseInt(bookId), format, intent);
    }


    private void pushNotification(int id, String message, Intent intent) {

        // Every screen opened from a tap can read IS_FROM_NOTIFICATION as true.
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        String title = getContext().getString(R.string.app_name);
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(message);
        // Vibration alternates one-second pauses and buzzes, and the light blinks red for three
        // seconds on and three off. Tapping opens pendingIntent and dismisses the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(soundUri)
                .setStyle(bigStyle)
                .setContentIntent(pendingIntent);
        //clean old notification
        nm.cancelAll();
        // TAG and id together identify the notification; another notify with the same pair
        // replaces it.
        nm.notify(TAG, id, builder.build());
        Log.d(TAG + " notification", String.valueOf(id));
    }

}
