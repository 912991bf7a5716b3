/*
 * Retrofit declarations for geocoding, directions and distance-matrix GET requests. Each method
 * runs asynchronously and hands the parsed body or the error to its Callback. Methods without the
 * GG suffix call /api/mapProvider paths and carry fleetId, token, language and channel query
 * parameters. The GG methods send only the location arguments, plus language or alternatives where
 * declared.
 */
package com.mivitra.taxi.client.core.mapprovider;

import com.mivitra.taxi.client.core.map.PlaceDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface QUpLocationApi {

    @GET("/api/mapProvider/geoCoding")
    void addressFromLocation(@Query(value = "fleetId") String fleetId, @Query(value = "token") String token, @Query(value = "latlng") String latlng, @Query(value = "language") String language, @Query(value = "channel") String channel, Callback<PlaceDetailResponse> callback);

    @GET("/geocode/json")
    void addressFromLocationGG(@Query(value = "latlng") String latlng, @Query(value = "language") String language, Callback<PlaceDetailResponse> callback);

    @GET("/api/mapProvider/directions")
    void directions(@Query(value = "fleetId") String fleetId, @Query(value = "token") String token,
                    @Query(value = "origin") String origin, @Query(value = "destination") String destination,
                    @Query(value = "language") String language, @Query(value = "channel") String channel, @Query(value = "units") String units,
                    @Query(value = "alternatives") boolean alternatives, Callback<DirectionResponse> callback);

    @GET("/directions/json")
    void directionsGG(@Query(value = "origin") String origin, @Query(value = "destination") String destination,
                    @Query(value = "alternatives") boolean alternatives, Callback<DirectionResponse> callback);

    @GET("/api/mapProvider/distancematrix")
    void distanceMatrix(@Query(value = "fleetId") String fleetId, @Query(value = "token") String token,
                    @Query(value = "origin") String origin, @Query(value = "destination") String destination,
                    @Query(value = "language") String language, @Query(value = "channel") String channel, @Query(value = "units") String units,
                    Callback<DirectionResponse> callback);

    @GET("/distancematrix/json")
    void distanceMatrixGG(@Query(value = "origins") String origins, @Query(value = "destinations") String destinations,
                    Callback<DistanceMatrixResponse> callback);
}
