/*
 * Sends a broadcast shaped like a GCM receive intent, carrying an arrive action for a booking. It
 * checks that exactly one notification appears with the booking_arrived text, and that its content
 * intent opens MyBookDetailActivity on that booking.
 */
package com.mivitra.taxi.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A GCM push reaches the receiver and NotificationService; its notification opens the booking. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aGcmArrivePushIsNotifiedAndItsNotificationOpensTheBooking() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        String bookId = app.dispatch.addBooking("+15550100", "1 Ferry Building", 37.7955, -122.3937);
        app.openMenu(main, 3);
        // The My bookings list shows the booking before the push is sent.
        app.host.waitUntil(() -> app.host.visibleText().contains("1 Ferry Building"), 10000);

        // The category is the app's package name, and the message extra is JSON with an action and
        // data.bookId set to the booking just added.
        app.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.app.getPackageName())
                .putExtra("message", "{\"action\":\"arrive\",\"data\":{\"bookId\":\"" + bookId + "\"}}"));
        // run(500) lets the broadcast be handled before the notification count is read.
        app.host.run(500);
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: nothing from sign-in or the list may have posted another.
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.app.getString(R.string.booking_arrived), shadowOf(shown).getContentText().toString());

        shown.contentIntent.send();
        MyBookDetailActivity detail = app.host.waitFor(MyBookDetailActivity.class, 10000);
        assertEquals(bookId, detail.getBook().getBookId());
    }
}
