package com.mivitra.taxi.client.core.util;

/**
 * Base64 text for sending binary data (avatars) to the server.
 */
public class Base64 {

    /**
     * Standard Base64, without line breaks.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
