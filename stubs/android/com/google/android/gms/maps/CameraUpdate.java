// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move,
// worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
