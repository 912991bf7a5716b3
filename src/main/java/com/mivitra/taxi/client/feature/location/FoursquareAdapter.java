/*
 * Binds each saved BookingLocation to a recycled search_location_item row with a name line and an
 * address line.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

/**
 * Rows for recent, home and frequent places: the business name, when there is one, above the
 * address.
 */
public class FoursquareAdapter extends ArrayAdapter<BookingLocation> {

    /**
     * Must be an Activity: getView casts it to inflate rows.
     */
    private Context mContext;

    public FoursquareAdapter(Context context) {
        // Resource 0 is never used, since getView inflates its own layout.
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.search_location_item, parent, false);
        }
        // Looked up on every bind because no holder is kept in the row's tag.
        TextView tvName = (TextView) convertView.findViewById(R.id.tvLocationName);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvLocationAddress);
        BookingLocation location = getItem(position);
        tvName.setText(location.getBusinessName());
        // Reset on every bind, since a recycled row may still be GONE from a location without a
        // name; TextUtils.isEmpty treats null and "" alike.
        tvName.setVisibility(TextUtils.isEmpty(location.getBusinessName()) ? View.GONE : View.VISIBLE);
        tvAddress.setText(location.getAddress());
        return convertView;
    }
}
