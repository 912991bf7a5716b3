// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * This stub ignores the icon, which Play services' options store.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
