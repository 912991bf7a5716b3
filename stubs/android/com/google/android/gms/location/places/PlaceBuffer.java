// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceBuffer: the
// places of a lookup, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {

    private final Status mStatus;
    private final List<Place> mPlaces;

    public PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Only get() reads this stub's places, while Play services' buffer also offers getCount() and
     * iteration.
     */
    public Place get(int index) {
        return mPlaces.get(index);
    }

    public void release() {
        mPlaces.clear();
    }
}
