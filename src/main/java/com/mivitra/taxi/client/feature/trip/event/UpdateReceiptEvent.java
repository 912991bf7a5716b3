package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.Receipt;

/**
 * A receipt for a booking (no-show or cancel) with the message to show before opening it.
 */
public class UpdateReceiptEvent {

    private Receipt receipt;
    private String message;

    public UpdateReceiptEvent(Receipt receipt, String message) {
        this.receipt = receipt;
        this.message = message;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getMessage() {
        return message;
    }
}
