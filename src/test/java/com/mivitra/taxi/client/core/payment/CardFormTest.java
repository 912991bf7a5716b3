/*
 * Robolectric checks of two card form fields built without a layout. The expiry field refuses a
 * month before the current one and accepts the current month. The CVV field's valid length depends
 * on the card type that is set.
 */
package com.mivitra.taxi.client.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardFormTest {

    @Test
    public void expiryBeforeThisMonthIsRefused() {
        MonthYearEditText expiry = new MonthYearEditText(RuntimeEnvironment.getApplication(), null);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);

        // Typed as MMYY, with the zero-based Calendar month shifted by one. For example, month 3
        // with two-digit year 24 types 0324, and the field adds one character to reach length 5.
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
        // Four digits fail under the field's default card type and pass once American Express is
        // set.
        cvv.setText("1234");
        assertFalse(cvv.isValid());
        cvv.setCardType(CardType.AMERICAN_EXPRESS);
        assertTrue(cvv.isValid());
    }
}
