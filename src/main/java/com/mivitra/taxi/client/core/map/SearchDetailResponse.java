package com.mivitra.taxi.client.core.map;

import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.io.Serializable;

/**
 * Carries a picked location back through an Intent extra.
 */
public class SearchDetailResponse implements Serializable {

	private BookingLocation searchDetail;

	public SearchDetailResponse(BookingLocation searchDetail) {
		this.searchDetail = searchDetail;
	}

	public BookingLocation getSearchDetail() {
		return searchDetail;
	}
}
