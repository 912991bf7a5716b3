package com.mivitra.taxi.client.feature.trip.event;

/**
 * Posted when ratings are pending; the current screen opens the rating screen.
 */
public class RateEvent {
}
