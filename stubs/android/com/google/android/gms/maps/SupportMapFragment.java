// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment. Its view is
// a plain View that draws nothing; the GoogleMap on it keeps the map's state. getMapAsync hands
// the map over on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        mMap = new GoogleMap(view);
        for (OnMapReadyCallback callback : mWaiting) {
            getMapAsync(callback);
        }
        mWaiting.clear();
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mWaiting.add(callback);
            return;
        }
        final GoogleMap map = mMap;
        mHandler.post(() -> callback.onMapReady(map));
    }
}
