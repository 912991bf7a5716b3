/*
 * Abstracts a venue search by name near a latitude/longitude string.
 */
package com.mivitra.taxi.client.core.network;

public interface FourSquareClient {

    void searchByName(String latlng, String searchName);
}
