// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why a
// GoogleApiClient failed to connect, and the intent that may resolve it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    private final PendingIntent mResolution;

    public ConnectionResult(PendingIntent resolution) {
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }
}
