package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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


/** J13: cards added through the form (and the scanner's result), listed, made default, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void cardsAreAddedListedMadeDefaultAndDeleted() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        app.host.waitUntil(() -> main.findViewById(R.id.btn_add_personal_card) != null
                && main.findViewById(R.id.btn_add_personal_card).isShown(), 10000);

        main.findViewById(R.id.btn_add_personal_card).performClick();
        CardEditActivity form = app.host.waitFor(CardEditActivity.class, 5000);
        fill(form, "4111 1111 1111 1112");
        shadowOf(form).clickMenuItem(R.id.actionDone);
        assertEquals(form.getString(R.string.error_card_number_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtCardNumber)).setText("4111111111111111");
        shadowOf(form).clickMenuItem(R.id.actionDone);
        app.host.waitFor(QUpMainActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("XXXX-XXXX-XXXX-1111"), 5000);

        main.findViewById(R.id.btn_add_personal_card).performClick();
        CardEditActivity second = app.host.waitFor(CardEditActivity.class, 5000);
        fill(second, "");
        second.findViewById(R.id.btnScanCard).performClick();
        android.app.Activity entry = app.host.waitFor(io.card.payment.DataEntryActivity.class, 5000);
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        collect(entry.getWindow().getDecorView(), views);
        for (android.view.View v : views) if (v instanceof EditText) { ((EditText) v).setText("5555555555554444"); break; }
        app.host.run(200);
        for (android.view.View v : views) if (v instanceof android.widget.Button && v.isEnabled() && ((android.widget.Button) v).getText().toString().equalsIgnoreCase("Done")) { v.performClick(); System.out.println("DBG clicked done"); }
        app.host.waitFor(CardEditActivity.class, 5000);
        System.out.println("DBG number=" + ((EditText) second.findViewById(R.id.edtCardNumber)).getText());
        shadowOf(second).clickMenuItem(R.id.actionDone);
        app.host.waitFor(QUpMainActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("XXXX-XXXX-XXXX-4444"), 5000);

        // A tap on the first card opens it for editing; the number and CVV are typed again.
        ListView list = main.findViewById(R.id.lvCard);
        list.performItemClick(list.getChildAt(1), 1, 1);
        CardEditActivity edit = app.host.waitFor(CardEditActivity.class, 5000);
        assertEquals("Ann Lee", ((EditText) edit.findViewById(R.id.edtCardHolder)).getText().toString());
        fill(edit, "4111111111111111");
        ((EditText) edit.findViewById(R.id.edtCardHolder)).setText("Ann B Lee");
        shadowOf(edit).clickMenuItem(R.id.actionDone);
        app.host.waitFor(QUpMainActivity.class, 10000);
        assertEquals("Ann B Lee", app.dispatch.cards("+15550100").get(0).get("cardHolder"));

        // Rows: the fleet's cash, then the two cards. The second card is made default, locally and
        // at the server; then it is deleted, and the first row becomes default.
        list.getChildAt(2).findViewById(R.id.cbDefault).performClick();
        app.host.waitUntil(() -> Boolean.TRUE.equals(app.dispatch.cards("+15550100").get(1).get("defaultCard")), 5000);
        assertEquals("XXXX-XXXX-XXXX-4444", UserInfoDB.getInstance(main).getCreditCardDefault().getCardMask());
        list.setItemChecked(2, true);
        app.host.run(200);
        main.getWindow().getDecorView().findViewById(R.id.actionDelete).performClick();
        app.host.waitUntil(() -> !app.host.visibleText().contains("XXXX-XXXX-XXXX-4444"), 5000);
        assertEquals(1, app.dispatch.cards("+15550100").size());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.cbDefault)).isChecked());
    }

    private static void collect(android.view.View v, java.util.List<android.view.View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    private static void fill(CardEditActivity form, String number) {
        ((EditText) form.findViewById(R.id.edtCardHolder)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.edtExpDate)).setText("1230");
        ((EditText) form.findViewById(R.id.edtCVV)).setText("123");
        ((EditText) form.findViewById(R.id.edtPostalCode)).setText("94103");
    }
}
