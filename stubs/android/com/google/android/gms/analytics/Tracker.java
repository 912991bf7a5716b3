// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker. Screen names
// are dropped and hits are sent nowhere, since there is no analytics service here.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
