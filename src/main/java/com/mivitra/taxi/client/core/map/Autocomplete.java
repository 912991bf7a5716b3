package com.mivitra.taxi.client.core.map;

/**
 * One prediction of a place autocomplete reply; filled by a LOWER_CASE_WITH_UNDERSCORES Gson.
 */
public class Autocomplete {

	private String description;

	@Override
	public String toString() {
		return description;
	}
}
