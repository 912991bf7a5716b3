/*
 * Models a place used when booking: address text, coordinates, postal code, business name, city,
 * timezone and an int type tag. Coordinates are kept as a two-slot array in
 * longitude-then-latitude order, and both coordinate getters swap them into latitude-first form.
 * The nested Gson deserializer builds an instance from a JSON object with a "name" string and a
 * "location" object holding "lat", "lng" and an optional "postalCode". getTimezone falls back to
 * the device's default zone ID when none was set.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.TimeZone;

public class BookingLocation implements Serializable {
	/**
	 * Type tags for setType; a location never given a type keeps the int default 0, which matches
	 * none of these.
	 */
	public static final int TYPE_FROM = 1;
	public static final int TYPE_TO = 2;
	public static final int TYPE_HOME = 3;
	public static final int TYPE_FREQUENT = 4;

	private String address;
	/**
	 * Slot 0 is longitude and slot 1 is latitude; any code that builds this array must keep that
	 * order.
	 */
	private double geo[]; //latLng[0]:lng, latLng[1]:lat
	private String zipCode;
	private String businessName;
	private String city;
	private String timezone;
	private int type;

	public BookingLocation(String address){
		this.address = address;
	}

	public BookingLocation(){

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gives latitude first: geo {-122.4, 37.7} yields "37.7,-122.4". geo must be set first, or
	 * indexing the null array throws.
	 */
	public String getLatLngString(){
		return geo[1]+","+geo[0];
	}

    public LatLng getLatLng(){
        return new LatLng(geo[1], geo[0]);
    }

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double[] getGeo() {
		return geo;
	}

	public void setGeo(double[] geo) {
		this.geo = geo;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTimezone() {
		// TextUtils.isEmpty treats null and "" alike, so both give the default zone.
		if (TextUtils.isEmpty(timezone))
		{
			return TimeZone.getDefault().getID();
		} else
		{
			return timezone;
		}
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public static class SearchDetailTypeAdapter implements
			JsonDeserializer<BookingLocation> {

		@Override
		public BookingLocation deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			// This object is returned even if parsing fails partway, so fields set before the
			// failure keep their values and the rest stay null.
			BookingLocation newSearchDetail = new BookingLocation();
			try
			{
				JsonObject searchDetailObject = json.getAsJsonObject();
				Log.e("SearchDetailTypeAdapter", searchDetailObject.toString());

				JsonObject location = searchDetailObject.getAsJsonObject("location");
				double geo[] = new double[2];
				// lng goes into slot 0 and lat into slot 1, matching the geo layout.
				geo[0] = location.getAsJsonPrimitive("lng").getAsDouble();
				geo[1] = location.getAsJsonPrimitive("lat").getAsDouble();
				newSearchDetail.setGeo(geo);
				newSearchDetail.setAddress(searchDetailObject.getAsJsonPrimitive("name").getAsString());
				// postalCode is optional; without it zipCode stays null.
				if (location.has("postalCode"))
				{
					newSearchDetail.setZipCode(location.getAsJsonPrimitive("postalCode").getAsString());
				}
			} catch (Exception e)
			{
				// A missing field or a value of the wrong JSON type ends up here; the exception is
				// printed and not rethrown, so Gson gets no parse error.
				e.printStackTrace();
			}
			return newSearchDetail;
		}
	}

}
