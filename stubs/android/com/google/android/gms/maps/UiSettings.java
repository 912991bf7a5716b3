// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: which gestures the
// map takes.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
