/*
 * Turns a place-detail or geocoding JSON reply into one BookingLocation, plus the reply's status
 * and its count of address components. The deserializer reads the single result object, or failing
 * that the first entry of results. It takes geo from geometry.location as {lng, lat}, scans
 * address_components for postal code, locality, first-level area and country, and then builds the
 * address and a composite city key. Any exception during parsing is caught and printed, and the
 * response is returned with whatever fields were already set; searchDetail stays null in that
 * case, because it is assigned only at the very end.
 */
package com.mivitra.taxi.client.core.map;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.lang.reflect.Type;

public class PlaceDetailResponse {

    BookingLocation searchDetail;
    int numOfAddressComponent;
    String status;

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public int getNumOfAddressComponent() {
        return numOfAddressComponent;
    }

    public void setNumOfAddressComponent(int numOfAddressComponent) {
        this.numOfAddressComponent = numOfAddressComponent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

	public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {
        @Override
        public PlaceDetailResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            PlaceDetailResponse placeDetailResponse = new PlaceDetailResponse();
            try {
                BookingLocation newSearchDetail = new BookingLocation();
                JsonObject jsonObject = json.getAsJsonObject();
                if(jsonObject.has("status")){
                    placeDetailResponse.setStatus(jsonObject.get("status").getAsString());
                }
                JsonObject searchDetailObject = jsonObject.getAsJsonObject("result");
                // With no top-level result object, this falls back to results[0]; an empty or
                // missing results array throws and is caught below.
                if(searchDetailObject == null){
                    searchDetailObject = json.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
                }
                JsonObject locationObject = searchDetailObject.getAsJsonObject("geometry").getAsJsonObject("location");
                // Stored as {lng, lat}, the order that RecentLocationDB splits into its lng and
                // lat columns.
                newSearchDetail.setGeo(new double[]{locationObject.get("lng").getAsDouble(), locationObject.get("lat").getAsDouble()});

                String locality = null;
                String adminarealv1 = null;
                String country = null;

                JsonArray addressComponents = searchDetailObject.getAsJsonArray("address_components");
                placeDetailResponse.setNumOfAddressComponent(addressComponents.size());
                for (JsonElement addressComponent : addressComponents) {
                    // A component can carry several types, and each matching type assigns that
                    // component's long_name; a later component of the same type overwrites an
                    // earlier one.
                    for (JsonElement addressComponentType : addressComponent.getAsJsonObject().getAsJsonArray("types")) {
                        String typeObject = addressComponentType.getAsString();
                        if (typeObject.equals("postal_code")) {
                            newSearchDetail.setZipCode(addressComponent.getAsJsonObject().get("long_name").getAsString());
                        } else if (typeObject.equals("locality")) {
                            locality = addressComponent.getAsJsonObject().get("long_name").getAsString();
                        } else if (typeObject.equals("administrative_area_level_1")) {
                            adminarealv1 = addressComponent.getAsJsonObject().get("long_name").getAsString();
                        } else if (typeObject.equals("country")) {
                            country = addressComponent.getAsJsonObject().get("long_name").getAsString();
                        }
                    }
                }
                String formatted_address = searchDetailObject.get("formatted_address").getAsString();
                // Removes ", <country>" wherever it occurs. For example, "1 Main St, Springfield,
                // Freedonia" with country Freedonia becomes "1 Main St, Springfield".
                if (country != null) {
                    formatted_address = formatted_address.replace(", " + country, "");
                }
                newSearchDetail.setAddress(formatted_address);
                // city holds zip_locality_area_country, with blanks for missing parts. For
                // example, zip 12345, locality Springfield, no area and country Freedonia give
                // "12345_Springfield__Freedonia".
                newSearchDetail.setCity((TextUtils.isEmpty(newSearchDetail.getZipCode()) ? "" : newSearchDetail.getZipCode()) + "_" +
                        (TextUtils.isEmpty(locality) ? "" : locality) + "_" +
                        (TextUtils.isEmpty(adminarealv1) ? "" : adminarealv1) + "_" +
                        (TextUtils.isEmpty(country) ? "" : country));

                placeDetailResponse.setSearchDetail(newSearchDetail);
            }catch (Exception e){
                e.printStackTrace();
            }

            return placeDetailResponse;
        }
    }
}
