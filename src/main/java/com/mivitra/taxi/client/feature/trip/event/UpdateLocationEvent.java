package com.mivitra.taxi.client.feature.trip.event;

/**
 * Driver position. Parsed with Gson from the f3 push {userId, lat, lon}, so the field names are
 * the JSON keys. focusDirection is set locally to ask for a route at once.
 */
public class UpdateLocationEvent {

    private String userId;
    private double lat;
    private double lon;
    private boolean focusDirection;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isFocusDirection() {
        return focusDirection;
    }

    public void setFocusDirection(boolean focusDirection) {
        this.focusDirection = focusDirection;
    }
}
