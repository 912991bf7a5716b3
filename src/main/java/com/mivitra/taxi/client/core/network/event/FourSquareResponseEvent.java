/*
 * Bus event for the venue search. It carries the FourSquareResponse and the raw Response on
 * success, or only the RetrofitError on failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.FourSquareResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FourSquareResponseEvent extends ResponseEvent<FourSquareResponse>
{

    public FourSquareResponseEvent(FourSquareResponse fourSquareResponse, Response mResponse) {
        super(fourSquareResponse, mResponse);
    }

    public FourSquareResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

}
