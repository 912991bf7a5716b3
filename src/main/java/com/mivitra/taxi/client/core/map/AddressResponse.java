/*
 * Holds a status string and a list of BookingLocation results; getResults replaces a missing list
 * with an empty one, so it never returns null.
 */
package com.mivitra.taxi.client.core.map;

import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.util.ArrayList;
import java.util.List;

public class AddressResponse {
	private String status;
	private List<BookingLocation> results;

	public String getStatus() {
		return status;
	}
	
	public List<BookingLocation> getResults() {
		if (results == null) {
			results = new ArrayList<BookingLocation>();
		}
		return results;
	}
	
}
