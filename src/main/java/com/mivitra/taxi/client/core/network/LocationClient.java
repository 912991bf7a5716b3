/*
 * Abstracts reverse geocoding, place autocomplete and place detail lookups; every method returns
 * void.
 */
package com.mivitra.taxi.client.core.network;

public interface LocationClient {

    void addressFromLocation(double latitude, double longitude);

    void autoComplete(double latitude, double longitude, String query);

    void detail(String reference);

    void geocodeDetail(String id);

}
