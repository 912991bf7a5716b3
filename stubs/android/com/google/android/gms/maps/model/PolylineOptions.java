// Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    /**
     * Each setter in this stub ignores its argument, which Play services' options store.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
