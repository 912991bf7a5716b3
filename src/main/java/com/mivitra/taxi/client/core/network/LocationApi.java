/*
 * Declares four Retrofit GET endpoints for place lookups. Each returns void and delivers its
 * parsed result to the given callback, so every call is asynchronous.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.map.AddressResponse;
import com.mivitra.taxi.client.core.map.AutocompleteResponse;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LocationApi {

    /**
     * Shares the /geocode/json path with addressFromLocation, but queries by place_id and yields a
     * PlaceDetailResponse.
     */
    @GET("/geocode/json")
    void geocodeDetail(@Query("place_id") String id, @Query("language") String languageCode, @Query("key") String key, Callback<PlaceDetailResponse> callback);

    @GET("/place/autocomplete/json")
    void autoComplete(@Query("location") String location, @Query("input") String query, @Query("language") String languageCode, @Query("key") String key, Callback<AutocompleteResponse> callback);


    @GET("/place/details/json")
    void detail(@Query("placeid") String id, @Query("language") String languageCode, @Query("key") String key, Callback<PlaceDetailResponse> callback);


    /**
     * Takes latitude and longitude as one comma-joined string and sends no language or key.
     */
    @GET("/geocode/json")
    void addressFromLocation(@Query("latlng") String latlngString, Callback<AddressResponse> callback);

}
