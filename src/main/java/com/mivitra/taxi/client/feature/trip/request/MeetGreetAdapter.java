package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for the meet-and-greet and hourly choices. The item layout's root is a TextView.
 */
public class MeetGreetAdapter extends ArrayAdapter<String> {

    public MeetGreetAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
