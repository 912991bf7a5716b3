// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction:
// one prediction of the Places autocomplete web API.
package com.google.android.gms.location.places;

import java.util.List;

public class AutocompletePrediction {

    private final String mPlaceId;
    private final String mDescription;
    private final List<Integer> mPlaceTypes;

    /**
     * This stub makes AutocompletePrediction a class built from three values, while in Play
     * services it is an interface.
     */
    AutocompletePrediction(String placeId, String description, List<Integer> placeTypes) {
        mPlaceId = placeId;
        mDescription = description;
        mPlaceTypes = placeTypes;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }
}
