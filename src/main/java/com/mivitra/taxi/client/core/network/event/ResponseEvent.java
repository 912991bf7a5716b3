/*
 * Base for bus events that carry one network outcome: either model data with its Response, or a
 * RetrofitError.
 */
package com.mivitra.taxi.client.core.network.event;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ResponseEvent<T> {

    private Response mResponse;
    private T modelData;
    private RetrofitError mRetrofitError;

    /**
     * Each constructor fills only its own side, so the getters for the other side return null. A
     * subscriber can test getRetrofitError() for null to tell success from failure.
     */
    public ResponseEvent(T modelData, Response mResponse) {
        this.mResponse = mResponse;
        this.modelData = modelData;
    }

    public ResponseEvent(RetrofitError retrofitError) {
        this.mRetrofitError = retrofitError;
    }

    public T getModelData() {
        return modelData;
    }

    public void setModelData(T modelData) {
        this.modelData = modelData;
    }

    public Response getResponse() {
        return mResponse;
    }

    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

    public RetrofitError getRetrofitError() {
        return mRetrofitError;
    }

    public void setRetrofitError(RetrofitError retrofitError) {
        this.mRetrofitError = retrofitError;
    }
}
