package com.mivitra.taxi.client.feature.trip.event;

/**
 * Asks the detail screen of this booking to close.
 */
public class FinishEvent {

    private String bookId;

    public FinishEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
