package com.mivitra.taxi.client.feature.location;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.map.Autocomplete;

/**
 * Rows for Google autocomplete predictions, one text per item.
 */
public class GoogleSearchAdapter extends ArrayAdapter<Autocomplete> {

    public GoogleSearchAdapter(Context context) {
        super(context, R.layout.search_location_item, R.id.tvLocationAddress);
    }
}
