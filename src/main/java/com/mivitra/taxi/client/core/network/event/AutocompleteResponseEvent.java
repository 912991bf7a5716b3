/*
 * Bus event for autocomplete requests. It holds the parsed AutocompleteResponse and the raw
 * Response on success, or only the RetrofitError on failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.AutocompleteResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AutocompleteResponseEvent extends ResponseEvent<AutocompleteResponse>
{

    public AutocompleteResponseEvent(AutocompleteResponse searchLocationResponse, Response mResponse) {
        super(searchLocationResponse, mResponse);
    }

    public AutocompleteResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

}
