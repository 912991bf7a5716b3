package com.mivitra.taxi.client.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until PsgApplication is in the build (#3)
public class CardFormTest {

    @Test
    public void typedCardNumberIsGroupedTypedAndLuhnChecked() {
        final List<Object> events = new ArrayList<>();
        CardEditText card = new CardEditText(RuntimeEnvironment.getApplication(), null);
        card.setOnCardTypeChangedListener(new CardEditText.OnCardTypeChangedListener() {
            @Override public void onCardTypeChanged(CardType cardType) { events.add(cardType); }
        });
        card.setFullTextListener(new CardListener() {
            @Override public void onFullTextChange(int field) { events.add(field); }
        });

        card.setText("378282246310005");
        assertEquals("3782 8224 6310 005", card.getText().toString());
        assertEquals("378282246310005", card.getCardNumber());
        assertTrue(card.isValid());
        assertEquals(List.of(CardType.AMERICAN_EXPRESS, 0), events);

        card.setText("4111111111111112"); // last digit breaks the Luhn sum
        assertFalse(card.isValid());
    }

    @Test
    public void expiryBeforeThisMonthIsRefused() {
        MonthYearEditText expiry = new MonthYearEditText(RuntimeEnvironment.getApplication(), null);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);

        expiry.setText(String.format("%02d%02d", lastMonth.get(Calendar.MONTH) + 1, lastMonth.get(Calendar.YEAR) % 100));
        assertEquals(5, expiry.getExpDate().length());
        assertFalse(expiry.isValid());

        Calendar now = Calendar.getInstance();
        expiry.setText(String.format("%02d%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100));
        assertTrue(expiry.isValid());
    }

    @Test
    public void cvvLengthFollowsCardType() {
        CvvEditText cvv = new CvvEditText(RuntimeEnvironment.getApplication(), null);
        cvv.setText("1234");
        assertFalse(cvv.isValid());
        cvv.setCardType(CardType.AMERICAN_EXPRESS);
        assertTrue(cvv.isValid());
    }
}
