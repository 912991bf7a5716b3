package com.mivitra.taxi.client.core.map;

/**
 * One prediction of a place autocomplete reply; filled by a LOWER_CASE_WITH_UNDERSCORES Gson.
 */
public class Autocomplete {

	private String description;
	private String placeId;
	private String reference;

	@Override
	public String toString() {
		return description;
	}
}
