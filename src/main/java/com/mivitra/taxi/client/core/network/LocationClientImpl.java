/*
 * Performs place lookups through the Retrofit LocationApi and publishes every result on an Otto
 * bus, so callers subscribe to events instead of reading return values. Autocomplete posts an
 * AutocompleteResponseEvent, while detail and geocodeDetail post a bare PlaceDetailResponse.
 * Reverse geocoding first tries the device Geocoder on a background task and posts an Address. If
 * that yields nothing, it falls back to the web endpoint, which posts an AddressResponseEvent. The
 * Context supplies the Geocoder and the API key string resource.
 */
package com.mivitra.taxi.client.core.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.map.AddressResponse;
import com.mivitra.taxi.client.core.map.AutocompleteResponse;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.network.event.AddressResponseEvent;
import com.mivitra.taxi.client.core.network.event.AutocompleteResponseEvent;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationClientImpl implements LocationClient
{

    /**
     * Sent as the language parameter of the autocomplete, detail and geocode requests.
     */
    public final static String LANGUAGE = "en";

    private LocationApi mLocationApi;
    private Bus mBus;

    private Context mContext;

    public LocationClientImpl(Context context, Bus bus, LocationApi locationApi) {
        this.mBus = bus;
        this.mLocationApi = locationApi;
        this.mContext = context;
    }

    @Override
    public void autoComplete(double latitude, double longitude,String input) {
        Callback<AutocompleteResponse> callback = new Callback<AutocompleteResponse>() {
            @Override
            public void success(AutocompleteResponse autocompleteResponse, Response response) {
                mBus.post(new AutocompleteResponseEvent(autocompleteResponse, response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new AutocompleteResponseEvent(error));
            }
        };
        // The doubles are joined with a comma, so 12.5 and 77.25 become "12.5,77.25".
        mLocationApi.autoComplete(latitude+","+longitude, input, LANGUAGE, mContext.getString(R.string.aipKey_detail), callback);
    }

    @Override
    public void detail(String reference) {
        Callback<PlaceDetailResponse> callback = new Callback<PlaceDetailResponse>() {
            @Override
            public void success(PlaceDetailResponse locationResult, Response response) {
                mBus.post(locationResult);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, subscribers still receive a PlaceDetailResponse, here a freshly
                // constructed one, and the RetrofitError is not passed on.
                mBus.post(new PlaceDetailResponse());

            }
        };
        mLocationApi.detail(reference, LANGUAGE, mContext.getString(R.string.aipKey_detail), callback);
    }

    @Override
    public void geocodeDetail(String id) {
        Callback<PlaceDetailResponse> callback = new Callback<PlaceDetailResponse>() {
            @Override
            public void success(PlaceDetailResponse locationResult, Response response) {
                mBus.post(locationResult);
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new PlaceDetailResponse());

            }
        };
        mLocationApi.geocodeDetail(id, LANGUAGE, mContext.getString(R.string.aipKey_detail), callback);
    }

    @Override
    public void addressFromLocation(double latitude, double longitude) {
        // Geocoder lookups block, so they run in doInBackground. Latitude and longitude arrive as
        // params[0] and params[1], in the order passed to execute.
        new AsyncTask<Double, Void, List<Address> >()
        {
            @Override
            protected List<Address> doInBackground(Double... params) {
                try{
                    Geocoder geocoder = new Geocoder(mContext, Locale.US);
                    // Asks for at most one result, using the US locale.
                    List<Address> list = geocoder.getFromLocation(params[0], params[1], 1);
                    // A null or empty list triggers the web fallback, whose answer arrives later
                    // on the bus as an AddressResponseEvent; this task then returns null.
                    if (list != null && list.size() != 0)
                    {
                        return list;
                    }
                    else
                    {
                        // fall back to the web geocoding API
                        getAddressFromLocation(params[0], params[1]);
                    }
                } catch (IOException e){
                    // An IOException from the Geocoder also falls back to the web request.
                    getAddressFromLocation(params[0], params[1]);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                super.onPostExecute(addresses);
                // Runs on the main thread. A null result means the web fallback is handling the
                // lookup, so nothing is posted here. A non-null list always has at least one
                // element, as checked in doInBackground.
                if (addresses != null)
                    mBus.post(addresses.get(0));
            }
        }.execute(latitude, longitude);
    }

    /**
     * Reverse geocodes through the web endpoint and posts an AddressResponseEvent for each
     * outcome.
     */
    private void getAddressFromLocation(double latitude, double longitude) {
        Callback<AddressResponse> callback = new Callback<AddressResponse>() {
            @Override
            public void success(AddressResponse locationResult, Response response) {
                // Only the first result is used. A null or empty response posts an event with null
                // model data but with the raw Response, which sets it apart from a failure event,
                // since that one carries the error instead.
                if (locationResult != null && locationResult.getResults().size() > 0)
                {
                    BookingLocation bookingLocation = locationResult.getResults().get(0);
                    mBus.post(new AddressResponseEvent(bookingLocation, response));
                }
                else
                    mBus.post(new AddressResponseEvent(null, response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new AddressResponseEvent(error));
            }
        };
        mLocationApi.addressFromLocation(latitude+","+longitude, callback);
    }

}
