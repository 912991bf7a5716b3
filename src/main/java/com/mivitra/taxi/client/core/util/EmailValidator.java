package com.mivitra.taxi.client.core.util;

import android.util.Patterns;

/**
 * Checks e-mail addresses.
 */
public class EmailValidator {

    /**
     * True for a whole, well-formed address such as "name@example.com".
     */
    public static boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
