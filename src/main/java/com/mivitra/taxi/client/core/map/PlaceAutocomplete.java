package com.mivitra.taxi.client.core.map;

import java.util.List;

/**
 * One place prediction copied out of the Places API, shown in the search list by its description.
 */
public class PlaceAutocomplete {

	public String placeId;
	public String description;

	public PlaceAutocomplete(String placeId, String description, List<Integer> types) {
		this.placeId = placeId;
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
