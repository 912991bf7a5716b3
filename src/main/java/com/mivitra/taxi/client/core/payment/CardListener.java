package com.mivitra.taxi.client.core.payment;

/**
 * Told when a card form field is complete: 0 the card number, 1 the expiry date, 2 the CVV.
 */
public interface CardListener {
	void onFullTextChange(int field);
}
