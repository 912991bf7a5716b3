/*
 * Declares a Retrofit endpoint that searches venues by text near a point. It returns void and
 * hands the parsed result to the callback asynchronously.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.map.FourSquareResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FourSquareApi
{

    @GET("/venues/search/")
    void searchByName(@Query("ll") String ll, @Query("client_id") String clientId, @Query("client_secret") String clientSecret, @Query("v") String v, @Query("query") String query, Callback<FourSquareResponse> callback);

}
