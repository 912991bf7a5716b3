// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: a
// marker's image. Nothing is drawn, so it holds none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
