/*
 * Completes one booking, leaves its payment screen and opens the receipts list at menu position 4.
 * It checks that the list shows the booking as paid by cash, and that the detail shows the address
 * and opens a fare breakdown from the subtotal row. E-mailing the receipt must prefill the
 * passenger's address and report success with send_receipt_ok.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The receipts list, a receipt's detail with its fare breakdown, and the receipt by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aCompletedTripIsListedItsDetailShowsTheFareAndItIsEmailed() throws Exception {
        app = new TestApp();
        app.signInToMain();
        String bookId = app.dispatch.addBooking("+15550100", "1 Ferry Building", 37.7955, -122.3937);
        app.dispatch.complete(bookId);
        // btnNoThanksPayment is pressed with no rating chosen, and the main screen must then come
        // back.
        app.host.waitFor(PaymentCompletedActivity.class, 10000).findViewById(R.id.btnNoThanksPayment).performClick();
        QUpMainActivity main = app.host.waitFor(QUpMainActivity.class, 10000);

        app.openMenu(main, 4);
        // The list row must show the booking id itself.
        app.host.waitUntil(() -> app.host.visibleText().contains(bookId), 10000);
        assertTrue(app.host.visibleText().contains(main.getString(R.string.completed_cash)));
        ((ListView) main.findViewById(R.id.lvReceipt)).performItemClick(null, 0, 0);
        ReceiptDetailActivity detail = app.host.waitFor(ReceiptDetailActivity.class, 10000);
        assertTrue(app.host.visibleText().contains("1 Ferry Building"));

        // Tapping llSubtotal opens a dialog containing the label_basic_fare text; its negative
        // button closes it before the e-mail step.
        detail.findViewById(R.id.llSubtotal).performClick();
        app.host.waitUntil(() -> app.host.visibleText().contains(detail.getString(R.string.label_basic_fare)), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The address offered is the passenger's own.
        shadowOf(detail).clickMenuItem(R.id.action_email);
        // run(0) comes before the latest dialog is read, so the e-mail dialog is the one fetched.
        app.host.run(0);
        AlertDialog send = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ann@example.com", ((EditText) send.findViewById(R.id.edtEmailTo)).getText().toString());
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = detail.getString(R.string.send_receipt_ok, "ann@example.com");
        // Success is judged only by the latest toast matching send_receipt_ok filled with the
        // address.
        app.host.waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
