/*
 * Runs a venue search through the Retrofit API and reports the outcome on an Otto bus instead of
 * returning it. Each call builds a date string and wraps a callback. The callback posts a
 * FourSquareResponseEvent holding either the response or the error, and both are passed to the
 * API.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.map.FourSquareResponse;
import com.mivitra.taxi.client.core.network.event.FourSquareResponseEvent;
import com.squareup.otto.Bus;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FourSquareClientImpl implements FourSquareClient
{

    final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

    private Bus mBus;
    private FourSquareApi mLocationApi;

    public FourSquareClientImpl(Bus mBus, FourSquareApi mLocationApi) {
        this.mBus = mBus;
        this.mLocationApi = mLocationApi;
    }

    @Override
    public void searchByName(String latlng, String searchName) {
        // Builds today's date as yyyyMMdd for the v parameter. Calendar.MONTH is zero-based, so 1
        // is added, and single digits get a leading zero: month index 2 becomes "03" and day 5
        // becomes "05".
        Calendar c = Calendar.getInstance();
        String mYear = "" + c.get(Calendar.YEAR);
        String mMonth = "" + (c.get(Calendar.MONTH) + 1);
        String mDay = "" + c.get(Calendar.DAY_OF_MONTH);
        if (Integer.parseInt(mMonth) < 10){
            mMonth = "" + 0 + mMonth;
        }
        if (Integer.parseInt(mDay) < 10){
            mDay = "" + 0 +  mDay;
        }
        String date = mYear+mMonth+mDay;
        Callback<FourSquareResponse> callback = new Callback<FourSquareResponse>() {
            @Override
            public void success(FourSquareResponse fourSquareResponse, Response response) {
                mBus.post(new FourSquareResponseEvent(fourSquareResponse, response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new FourSquareResponseEvent(error));
            }
        };

        mLocationApi.searchByName(latlng, CLIENT_ID, CLIENT_SECRET, date, searchName, callback);
    }
}
