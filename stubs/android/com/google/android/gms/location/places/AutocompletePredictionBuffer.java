// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePredictionBuffer:
// the predictions of one autocomplete query, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result {

    private final Status mStatus;
    private final List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = predictions;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return mPredictions.size();
    }

    /**
     * Play services' buffer is Iterable, but this stub only has iterator(), so a for-each loop
     * over it won't compile.
     */
    public Iterator<AutocompletePrediction> iterator() {
        return mPredictions.iterator();
    }

    public void release() {
        mPredictions.clear();
    }
}
