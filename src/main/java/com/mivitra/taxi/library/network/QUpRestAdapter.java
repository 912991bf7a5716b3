package com.mivitra.taxi.library.network;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Wraps a RestAdapter.Builder preconfigured with an OkHttp client
 * and no logging.
 */
public class QUpRestAdapter {

    /**
     * Shared builder: each build() uses the settings as they are then, so setters called later
     * affect only later builds.
     */
    private RestAdapter.Builder mBuilder;

    /**
     * Initializing building
     */
    public QUpRestAdapter() {
        // Defaults are an OkHttp client and no logging. setClient replaces the client.
        mBuilder = new RestAdapter.Builder()
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.NONE);
    }

    /**
     * Build the restAdapter
     *
     * @return new instance of RestAdapter built
     */
    public RestAdapter build() {
        return mBuilder.build();
    }

    /**
     * Server endpoint
     * @param endpoint URL
     */
    public QUpRestAdapter setEndpoint(String endpoint) {
        // Null is rejected here, so the failure points at the caller instead of at build().
        if (endpoint == null) {
            throw new NullPointerException("Endpoint may not be null.");
        }
        mBuilder.setEndpoint(endpoint);
        return this;
    }

    /**
     * The converter used for serialization and deserialization of objects.
     * @param converter GsonConverter
     */
    public QUpRestAdapter setConverter(GsonConverter converter) {
        if (converter == null) {
            throw new NullPointerException("Endpoint may not be null.");
        }
        mBuilder.setConverter(converter);
        return this;
    }

    /**
     * OkHttp client
     * @param okHttpClient client to be used for making HTTP.
     */
    public QUpRestAdapter setClient(OkClient okHttpClient) {
        if (okHttpClient == null) {
            throw new NullPointerException("Endpoint may not be null.");
        }
        mBuilder.setClient(okHttpClient);
        return this;
    }
}
