/*
 * Checks a booking's course as the passenger sees it. Each test signs in and has app.dispatch
 * change the booking on its side, then waits for the detail screen, BookDB and notifications to
 * follow, and reads back what app.dispatch recorded. openBooking must run before accepted and
 * waitForStatus, because it creates the TestApp and sets bookId, which those helpers read;
 * accepted then attaches driver drv1. clickOk presses the positive button of the dialog shown
 * last, so it must come straight after the dialog it confirms.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** My bookings, chat with the driver, trip progress pushed by the server. */
@RunWith(RobolectricTestRunner.class)
public class MyBookTest {

    private TestApp app;
    /**
     * Set only by openBooking; the test that never calls openBooking leaves it null.
     */
    private String bookId;

    @After
    public void stop() {
        app.stop();
    }

    /** The server holds a booking of the signed-in passenger; My bookings lists it and its detail opens. */
    private MyBookDetailActivity openBooking() throws Exception {
        // A fresh TestApp for each test, assigned here so the @After hook can stop it.
        app = new TestApp();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        QUpMainActivity main = app.signInToMain();
        // The booking is added after sign-in; the wait below expects it in the list once the menu
        // item opens.
        bookId = app.dispatch.addBooking("+15550100", "1 Ferry Building", 37.7955, -122.3937);
        // Menu position 3 is the one after which lvMyBook appears; the wait needs both the list
        // view to exist and the address to be visible.
        app.openMenu(main, 3);
        app.host.waitUntil(() -> main.findViewById(R.id.lvMyBook) != null && app.host.visibleText().contains("1 Ferry Building"), 10000);
        ((ListView) main.findViewById(R.id.lvMyBook)).performItemClick(null, 0, 0);
        MyBookDetailActivity detail = app.host.waitFor(MyBookDetailActivity.class, 10000);
        // The detail's booking id must match the one app.dispatch returned, which ties the later
        // BookDB lookups by bookId to this screen.
        assertEquals(bookId, detail.getBook().getBookId());
        return detail;
    }

    /** A driver accepts; the detail shows them. */
    private MyBookDetailActivity accepted(MyBookDetailActivity detail) {
        // drv1 starts at (37.79, -122.40); the map check later expects the camera latitude to be
        // exactly this 37.79.
        app.dispatch.addDriver("drv1", "Bob", "Ray", "+15550199", "7ABC123", 37.79, -122.40);
        app.dispatch.accept(bookId, "drv1");
        // Plate and first name both visible show that the accept has reached the detail screen.
        app.host.waitUntil(() -> app.host.visibleText().contains("7ABC123") && app.host.visibleText().contains("Bob"), 10000);
        return detail;
    }

    /**
     * Takes the latest dialog from ShadowDialog, so a dialog opened after the intended one would
     * get the click instead.
     */
    private void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aListedBookingIsEditedTrackedAndCancelledWithTheFee() throws Exception {
        MyBookDetailActivity detail = openBooking();
        detail.findViewById(R.id.tvEditNote).performClick();
        app.host.run(0);
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText("Gate 3");
        clickOk();
        // Both the note in BookDB and the note field of the first recorded request must become
        // Gate 3.
        app.host.waitUntil(() -> "Gate 3".equals(BookDB.getInstance(app.app).getBooking(bookId).getNote()), 10000);
        assertEquals("Gate 3", app.dispatch.requestsOf("+15550100").get(0).get("note"));

        accepted(detail);
        detail.findViewById(R.id.tvEditToBook).performClick();
        SearchLocationActivity search = app.host.waitFor(SearchLocationActivity.class, 10000);
        // The query is set without submitting; results are awaited by their visible text, and the
        // first row is then clicked.
        search.mSearchView.setQuery("coit", false);
        app.host.waitUntil(() -> app.host.visibleText().contains("Coit Tower"), 10000);
        ((ListView) app.searchPage(search).findViewById(R.id.lvLocation)).performItemClick(null, 0, 0);
        app.host.waitFor(MyBookDetailActivity.class, 10000);
        app.host.waitUntil(() -> ((TextView) detail.findViewById(R.id.tvDestination)).getText().toString().contains("Telegraph Hill"), 10000);
        // The destination stored in BookDB must equal the destination address in the first
        // request; the address is only required to contain Telegraph Hill.
        assertEquals(BookDB.getInstance(app.app).getBooking(bookId).getDestination().getAddress(),
                ((Map<?, ?>) app.dispatch.requestsOf("+15550100").get(0).get("destination")).get("address"));

        // One-slot array so the lambda given to getMapAsync can hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Camera target latitude equal to drv1's starting 37.79 shows the camera follows the
        // driver.
        app.host.waitUntil(() -> map[0] != null && map[0].getCameraPosition().target.latitude == 37.79, 10000);
        app.dispatch.moveDriver("drv1", 37.7905, -122.4005);
        // Moving drv1 to 37.7905 must move the camera target to that latitude.
        app.host.waitUntil(() -> map[0].getCameraPosition().target.latitude == 37.7905, 10000);

        detail.findViewById(R.id.btnCancelBook).performClick();
        // The expected text is built from confirm_cancel_book_charge with $5.00, so the fee must
        // appear formatted exactly that way.
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.confirm_cancel_book_charge, "$5.00")), 10000);
        // First OK confirms the cancel; the charged notice that follows is built the same way with
        // inform_cancel_charged.
        clickOk();
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.inform_cancel_charged, "$5.00")), 10000);
        // Second OK closes the charged notice; after that the main screen must come back and
        // BookDB must no longer hold the booking.
        clickOk();
        app.host.waitFor(QUpMainActivity.class, 10000);
        assertNull(BookDB.getInstance(app.app).getBooking(bookId));
    }

    @Test
    public void aSentLineReachesTheDriverAndTheDriversLineShows() throws Exception {
        // btnMessage is pressed only after accepted, once drv1 is attached to the booking.
        accepted(openBooking()).findViewById(R.id.btnMessage).performClick();
        MessagesActivity chat = app.host.waitFor(MessagesActivity.class, 10000);
        ((EditText) chat.findViewById(R.id.edtMessage)).setText("At the door");
        chat.findViewById(R.id.btnSend).performClick();
        // The delivered notice is awaited before the first chat line is read from app.dispatch.
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.message_delivered)), 10000);
        assertEquals("At the door", app.dispatch.chatLines(bookId).get(0).get("body"));

        app.dispatch.chat(bookId, "Two minutes");
        app.host.waitUntil(() -> app.host.visibleText().contains("Two minutes"), 10000);
        // Two stored messages: the line sent and the driver's reply.
        assertEquals(2, BookDB.getInstance(app.app).getMessages(bookId).size());
    }

    @Test
    public void pushedProgressChangesTheStoredStatusTheScreenAndTheNotification() throws Exception {
        MyBookDetailActivity detail = accepted(openBooking());
        // Right after accepted, BookDB holds status 1; each waitForStatus below pairs a status
        // number with the title string the screen must show.
        assertEquals(1, BookDB.getInstance(app.app).getBooking(bookId).getStatus());
        app.dispatch.arrive(bookId);
        waitForStatus(detail, 6, R.string.arrived_waiting);
        app.dispatch.pickup(bookId);
        waitForStatus(detail, 2, R.string.status_pickup);
        app.dispatch.drop(bookId);
        waitForStatus(detail, 3, R.string.status_drop_off);
        NotificationManager manager = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by QUpNotificationManager.TAG and the booking id parsed as
        // an int, so this step needs a numeric bookId.
        Notification notification = shadowOf(manager).getNotification(QUpNotificationManager.TAG, Integer.parseInt(bookId));
        assertEquals(app.app.getString(R.string.booking_status_description, app.app.getString(R.string.status_drop_off)),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDriversCancelRemovesTheBookingAndOffersItsReceipt() throws Exception {
        accepted(openBooking());
        // cancel is called with false; the notice must show and the booking must leave BookDB
        // before OK is pressed.
        app.dispatch.cancel(bookId, false);
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.inform_job_cancel)), 10000);
        assertNull(BookDB.getInstance(app.app).getBooking(bookId));
        clickOk();
        // OK on that notice opens ReceiptDetailActivity with a Receipt extra for the same booking.
        assertEquals(bookId, ((Receipt) app.host.waitFor(ReceiptDetailActivity.class, 10000).getIntent().getSerializableExtra("receipt")).getBookId());
    }

    @Test
    public void aBookingOpenedOverAnotherStaysWhenItsDriversInfoArrives() throws Exception {
        MyBookDetailActivity detail = accepted(openBooking());
        // The operator books another car, whose driver has no plate on record, and the passenger
        // opens it from its notification.
        String other = app.dispatch.nb("+15550100", "Pier 39", 37.8087, -122.4098);
        app.host.waitUntil(() -> BookDB.getInstance(app.app).getBooking(other) != null, 10000);
        app.dispatch.addDriver("drv2", "Cy", "Dunn", "+15550198", "", 37.80, -122.41);
        app.dispatch.accept(other, "drv2");
        // Waits until BookDB shows status 1 for the other booking before its notification is
        // fetched.
        app.host.waitUntil(() -> BookDB.getInstance(app.app).getBooking(other).getStatus() == 1, 10000);
        NotificationManager manager = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's contentIntent opens the other booking.
        shadowOf(manager).getNotification(QUpNotificationManager.TAG, Integer.parseInt(other)).contentIntent.send();
        app.host.waitUntil(() -> app.host.visibleText().contains("Cy"), 10000);
        // The same detail instance stays on top and now holds the other booking, rather than a
        // second detail screen being opened.
        assertSame(detail, app.host.top());
        assertEquals(other, detail.getBook().getBookId());
    }

    @Test
    public void aNextBatchThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        // 21 bookings: the list first reaches 20 rows, so the last one needs a further batch.
        for (int i = 0; i < 21; i++) {
            app.dispatch.addBooking("+15550100", "Pier " + i, 37.8087, -122.4098);
        }
        app.openMenu(main, 3);
        app.host.waitUntil(() -> main.findViewById(R.id.lvMyBook) != null && ((ListView) main.findViewById(R.id.lvMyBook)).getCount() == 20, 10000);
        ListView list = main.findViewById(R.id.lvMyBook);
        // The first scroll to the end is made offline; the count check below expects the 21st row
        // once the app is back online.
        app.scrollToTheEndOfflineThenOnline(list);
        app.host.waitUntil(() -> list.getCount() == 21, 10000);
    }

    private void waitForStatus(MyBookDetailActivity detail, int status, int title) {
        // Status and title must hold at the same time; the title is compared with the string
        // resource ignoring case.
        app.host.waitUntil(() -> BookDB.getInstance(app.app).getBooking(bookId).getStatus() == status
                && detail.getTitle().toString().equalsIgnoreCase(app.app.getString(title)), 10000);
    }
}
