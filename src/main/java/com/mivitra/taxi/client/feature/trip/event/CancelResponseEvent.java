package com.mivitra.taxi.client.feature.trip.event;

/**
 * Posted when the server confirms a passenger cancel (cancelResult with code 1). The object is
 * the JSONObject of that reply.
 */
public class CancelResponseEvent {

    private Object object;

    public CancelResponseEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
