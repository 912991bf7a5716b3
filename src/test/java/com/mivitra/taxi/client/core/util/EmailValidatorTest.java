package com.mivitra.taxi.client.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {

    @Test
    public void acceptsOnlyAWholeAddress() {
        assertTrue(EmailValidator.validate("jane.doe@example.com"));
        assertFalse(EmailValidator.validate("jane.doe@"));
        assertFalse(EmailValidator.validate("jane doe@example.com"));
        assertFalse(EmailValidator.validate("mail me at jane@example.com"));
    }
}
