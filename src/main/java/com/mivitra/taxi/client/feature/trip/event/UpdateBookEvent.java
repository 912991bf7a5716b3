package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.book.Book;

/**
 * A booking changed. Its updateStatus tells removals (Book.REMOVE) and moves between bookings and
 * reservations (Book.REMOVE_ADD).
 */
public class UpdateBookEvent {

    private Book book;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
