/*
 * Bus event for reverse geocoding. It carries a BookingLocation and its Response on success, or
 * the RetrofitError on failure; the location is null when the response held no results.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.model.book.BookingLocation;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressResponseEvent extends ResponseEvent<BookingLocation>
{

    public AddressResponseEvent(BookingLocation locationDetailResult, Response mResponse) {
        super(locationDetailResult, mResponse);
    }

    public AddressResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

}
