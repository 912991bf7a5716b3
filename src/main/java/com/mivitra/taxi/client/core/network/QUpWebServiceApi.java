/*
 * Declares a single Retrofit POST that sends a map as the request body and delivers a
 * FleetResponse to a callback.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.model.FleetResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface QUpWebServiceApi
{
    @POST("/api/fleet/getInfo")
    void verifyFleetCode(@Body Map<String, Object> data, Callback<FleetResponse> callback);

}
