package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vehicle names drawn under the VehSeekBar nodes.
 */
public class VehicleLabel extends VehicleTextView {

    public VehicleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
