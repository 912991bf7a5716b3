/*
 * Completes bookings at app.dispatch and follows PaymentCompletedActivity as it shows one receipt
 * after another. A newer completion replaces the screen on show, and rating a receipt removes it
 * from ReceiptDB and sends the rating. A fresh launch through a new AppHost reopens a receipt that
 * is still stored. Ratings go in the order second, first, third, and ReceiptDB ends with no
 * receipt on top.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.ReceiptDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import launcher.AppHost;

/** A completed trip's receipt, the rating, the next stored receipt, and a launch with one left. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void completedTripsAreRatedOneByOneAndALaunchReturnsToAnUnratedOne() throws Exception {
        app = new TestApp();
        app.signInToMain();
        String first = app.dispatch.addBooking("+15550100", "1 Ferry Building", 37.7955, -122.3937);
        String second = app.dispatch.addBooking("+15550100", "333 Post St", 37.7880, -122.4075);
        // first is completed and its screen shown before second completes.
        app.dispatch.complete(first);
        PaymentCompletedActivity paid = app.host.waitFor(PaymentCompletedActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("You paid by cash"), 5000);
        app.dispatch.complete(second);
        // A new top, different from paid, shows that the second completion replaces the screen
        // already open.
        app.host.waitUntil(() -> app.host.top() != paid, 10000);
        // The new top carries the second booking id in its RECEIPT_BOOK_ID extra.
        assertEquals(second, app.host.top().getIntent().getStringExtra(PaymentCompletedActivity.RECEIPT_BOOK_ID));

        // A like needs no comment; the screen restarts on the receipt still stored.
        PaymentCompletedActivity shown = (PaymentCompletedActivity) app.host.top();
        shown.findViewById(R.id.btnNoThanksPayment).performClick();
        app.host.waitUntil(() -> app.host.top() != shown && app.host.top() instanceof PaymentCompletedActivity, 5000);
        // Only the rated receipt leaves ReceiptDB; first stays stored for the next screen.
        assertNull(ReceiptDB.getInstance(app.app).getReceipt(second));
        assertNotNull(ReceiptDB.getInstance(app.app).getReceipt(first));
        app.host.waitUntil(() -> app.dispatch.ratingOf(second) != null, 5000);

        // The app ends and a third trip completes meanwhile. At launch the receipt left on top
        // opens; a dislike needs a comment. Then the main screen offers the unrated trip (RateEvent).
        String third = app.dispatch.addBooking("+15550100", "1 Telegraph Hill Blvd", 37.8024, -122.4058);
        // host.end comes before the third completion, so that receipt arrives while no screen is
        // open; app.dispatch and ReceiptDB are still read after the end.
        app.host.end();
        app.dispatch.complete(third);
        // A new AppHost launches the app again; the waits from here on use again, not app.host.
        AppHost again = new AppHost();
        again.launch();
        PaymentCompletedActivity left = again.waitFor(PaymentCompletedActivity.class, 10000);
        left.findViewById(R.id.rbDislike).performClick();
        left.findViewById(R.id.btnNoThanksPayment).performClick();
        // A dislike with an empty comment is refused with error_input_feed_back.
        assertEquals(left.getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
        again.run(0);
        ((EditText) left.findViewById(R.id.edtComment)).setText("Late");
        left.findViewById(R.id.btnNoThanksPayment).performClick();
        again.waitUntil(() -> app.dispatch.ratingOf(first) != null, 5000);
        // The rating for first is recorded as like false with the typed comment.
        assertEquals("{like=false, comment=Late}", app.dispatch.ratingOf(first).toString());
        again.waitUntil(() -> again.top() != left && again.top() instanceof PaymentCompletedActivity, 10000);
        // third's receipt is still stored when the next screen opens.
        assertNotNull(ReceiptDB.getInstance(app.app).getReceipt(third));
        again.top().findViewById(R.id.btnNoThanksPayment).performClick();
        again.waitFor(QUpMainActivity.class, 10000);
        assertNotNull(app.dispatch.ratingOf(third));
        // Once all three are rated, ReceiptDB has nothing left on top.
        assertNull(ReceiptDB.getInstance(app.app).getReceiptOnTop());
    }
}
