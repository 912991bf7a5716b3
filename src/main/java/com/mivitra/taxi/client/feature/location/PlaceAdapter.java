/*
 * Binds each Places prediction to a search_location_item row, showing only its description in the
 * address line.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;

/**
 * Rows for Places autocomplete results, showing each description.
 */
public class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete> {

    /**
     * Must be an Activity: getView casts it to inflate rows.
     */
    private Context mContext;

    public PlaceAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.search_location_item, parent, false);
            // Hidden only when a row is inflated; this adapter never shows the name, so recycled
            // rows need no reset.
            convertView.findViewById(R.id.tvLocationName).setVisibility(View.GONE);
        }
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvLocationAddress);
        // Reads the description field directly; a null field leaves the row empty.
        tvAddress.setText(getItem(position).description);
        return convertView;
    }
}
