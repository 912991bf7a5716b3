// Stand-in for Google Play services' com.google.android.gms.analytics.HitBuilders: builders of
// the parameter maps a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    // The older name of ScreenViewBuilder.
    public static class AppViewBuilder extends ScreenViewBuilder {
    }
}
