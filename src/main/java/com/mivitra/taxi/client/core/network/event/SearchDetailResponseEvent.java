/*
 * Bus event wrapping a SearchDetailResponse and its Response on success, or only the RetrofitError
 * on failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.SearchDetailResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchDetailResponseEvent extends ResponseEvent<SearchDetailResponse>
{

    public SearchDetailResponseEvent(SearchDetailResponse locationResult, Response mResponse) {
        super(locationResult, mResponse);
    }

    public SearchDetailResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

}
