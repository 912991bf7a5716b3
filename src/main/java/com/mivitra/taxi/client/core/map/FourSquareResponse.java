/*
 * Carries the result of a venue search: an integer code taken from the reply's meta object, a
 * request id, and the venues as BookingLocation objects. The nested deserializer builds the whole
 * object. It reads meta.code, then hands the response.venues array to a second Gson that maps each
 * venue through BookingLocation.SearchDetailTypeAdapter. requestId is left unset by the adapter.
 */
package com.mivitra.taxi.client.core.map;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class FourSquareResponse implements Serializable {
    int code;
    String requestId;
    List<BookingLocation> searchDetails;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<BookingLocation> getSearchDetails() {
        return searchDetails;
    }

    public void setSearchDetails(List<BookingLocation> searchDetails) {
        this.searchDetails = searchDetails;
    }

    public static class FourSquareResponseTypeAdapter implements JsonDeserializer<FourSquareResponse> {

        @Override
        public FourSquareResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            FourSquareResponse newFourSquareResponse = new FourSquareResponse();
            JsonObject searchDetailObject = json.getAsJsonObject();
            Log.e("SearchDetailTypeAdapter", searchDetailObject.toString());

            // meta and meta.code must both be present; if either is absent, this line throws
            // instead of leaving code at 0.
            int code = searchDetailObject.getAsJsonObject("meta").getAsJsonPrimitive("code").getAsInt();
            newFourSquareResponse.setCode(code);

            // A separate Gson is built on each call so that each element of response.venues goes
            // through BookingLocation.SearchDetailTypeAdapter. The array is turned back into a
            // string and reparsed as a List of BookingLocation.
            Gson personalisedGson = new GsonBuilder()
                    .registerTypeAdapter(BookingLocation.class, new BookingLocation.SearchDetailTypeAdapter())
                    .create();
            newFourSquareResponse.setSearchDetails(personalisedGson.fromJson(searchDetailObject.getAsJsonObject("response").getAsJsonArray("venues").toString(),
                    new TypeToken<List<BookingLocation>>(){ }.getType()));

            return newFourSquareResponse;
        }

    }
}
