// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line
// on a GoogleMap, which keeps it in its list until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> mPolylines;

    // polylines: the map's list, which holds this line until remove().
    public Polyline(List<Polyline> polylines) {
        mPolylines = polylines;
    }

    public void remove() {
        mPolylines.remove(this);
    }
}
