package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.UserInfoDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Cards added through the form (one scanned), listed, edited, made default and deleted, at the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void cardsAreAddedListedEditedMadeDefaultAndDeleted() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        app.host.waitUntil(() -> main.findViewById(R.id.btn_add_personal_card) != null
                && main.findViewById(R.id.btn_add_personal_card).isShown(), 10000);

        main.findViewById(R.id.btn_add_personal_card).performClick();
        CardEditActivity form = fill("4111 1111 1111 1112"); // fails the Luhn check
        shadowOf(form).clickMenuItem(R.id.actionDone);
        assertEquals(form.getString(R.string.error_card_number_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtCardNumber)).setText("4111111111111111");
        save(form, "XXXX-XXXX-XXXX-1111");
        // The second card's number is scanned: with no camera here, card.io offers its own entry form.
        main.findViewById(R.id.btn_add_personal_card).performClick();
        CardEditActivity scanned = fill("");
        scanned.findViewById(R.id.btnScanCard).performClick();
        app.host.waitUntil(() -> app.host.top() instanceof io.card.payment.DataEntryActivity, 5000);
        Activity scanner = app.host.top();
        ((EditText) scanner.findViewById(100)).setText("5555555555554444");
        ((ViewGroup) scanner.findViewById(2)).getChildAt(0).performClick(); // Done
        app.host.waitFor(CardEditActivity.class, 5000);
        assertEquals("5555 5555 5555 4444", ((EditText) scanned.findViewById(R.id.edtCardNumber)).getText().toString());
        save(scanned, "XXXX-XXXX-XXXX-4444");

        // A tap on the first card opens it for editing; the number and CVV are typed again.
        ListView list = main.findViewById(R.id.lvCard);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Ann Lee", ((EditText) app.host.waitFor(CardEditActivity.class, 5000).findViewById(R.id.edtCardHolder)).getText().toString());
        CardEditActivity edit = fill("4111111111111111");
        ((EditText) edit.findViewById(R.id.edtCardHolder)).setText("Ann B Lee");
        save(edit, "XXXX-XXXX-XXXX-1111");
        assertEquals("Ann B Lee", app.dispatch.cards("+15550100").get(0).get("cardHolder"));

        // Rows: the fleet's cash, then the two cards. The second card is made default, locally and
        // at the server; then it is deleted, and the first row becomes default.
        list.getChildAt(2).findViewById(R.id.cbDefault).performClick();
        app.host.waitUntil(() -> Boolean.TRUE.equals(app.dispatch.cards("+15550100").get(1).get("defaultCard")), 5000);
        assertEquals("XXXX-XXXX-XXXX-4444", UserInfoDB.getInstance(main).getCreditCardDefault().getCardMask());
        // The first card, checked and let go without deleting, is not deleted with the second.
        list.setItemChecked(1, true);
        ((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
        list.setItemChecked(2, true);
        app.host.run(200);
        main.getWindow().getDecorView().findViewById(R.id.actionDelete).performClick();
        app.host.waitUntil(() -> !app.host.visibleText().contains("XXXX-XXXX-XXXX-4444"), 5000);
        assertEquals(1, app.dispatch.cards("+15550100").size());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.cbDefault)).isChecked());
    }

    private CardEditActivity fill(String number) {
        CardEditActivity form = app.host.waitFor(CardEditActivity.class, 5000);
        ((EditText) form.findViewById(R.id.edtCardHolder)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.edtExpDate)).setText("1230");
        ((EditText) form.findViewById(R.id.edtCVV)).setText("123");
        ((EditText) form.findViewById(R.id.edtPostalCode)).setText("94103");
        return form;
    }

    private void save(CardEditActivity form, String listed) {
        shadowOf(form).clickMenuItem(R.id.actionDone);
        app.host.waitFor(QUpMainActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains(listed), 5000);
    }
}
