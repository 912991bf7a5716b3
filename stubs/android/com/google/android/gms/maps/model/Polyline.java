// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line's state
// on a GoogleMap, which keeps it in its list until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mPolylines;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    // polylines: the map's list, which holds this line until remove().
    public Polyline(PolylineOptions options, List<Polyline> polylines) {
        mPolylines = polylines;
        mPoints = new ArrayList<>(options.mPoints);
        mColor = options.mColor;
        mWidth = options.mWidth;
    }

    public void remove() {
        mPolylines.remove(this);
    }
}
