/*
 * Callback that passes a changed country code to a listener.
 */
package com.mivitra.taxi.client.feature.signin;

public interface OnPhoneChangedListener {
    public void onPhoneChanged(String countryCode);
}
