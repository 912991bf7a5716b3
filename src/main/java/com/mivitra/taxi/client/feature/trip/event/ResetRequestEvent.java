package com.mivitra.taxi.client.feature.trip.event;

/**
 * Posted when a screen of this booking is opened from a notification, so the booking form can
 * reset itself if it still holds this booking.
 */
public class ResetRequestEvent {

    private String bookId;

    public ResetRequestEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
