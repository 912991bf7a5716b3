// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker's state
// on a GoogleMap, which keeps it in its list until it is removed. Position and rotation keep
// public setters because ObjectAnimator sets them by name.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMarkers;
    private LatLng mPosition;
    private String mTitle;
    private float mRotation;

    // markers: the map's list, which holds this marker until remove().
    public Marker(MarkerOptions options, List<Marker> markers) {
        mMarkers = markers;
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float u, float v) {
    }

    public void setInfoWindowAnchor(float u, float v) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
        mMarkers.remove(this);
    }
}
