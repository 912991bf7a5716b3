// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker. It keeps the
// screen name; hits are sent nowhere, since there is no analytics service here.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
