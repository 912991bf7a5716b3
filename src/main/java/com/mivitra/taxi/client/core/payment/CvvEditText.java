/*
 * Security-code field that checks its digits against the current card type's CVV length and
 * reports completion through a CardListener. The type is pushed in through setCardType, and each
 * edit re-runs isValid and tells the listener field 2 when it passes.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card security code field; its length follows the card type (4 for American Express, else 3).
 */
public class CvvEditText extends EditText implements TextWatcher {

	private CardType mCardType = CardType.UNKNOWN;
	private CardListener mFullTextListener;

	public CvvEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public void setFullTextListener(CardListener listener) {
		mFullTextListener = listener;
	}

	/**
	 * Only stored; the text already typed is checked against it at the next edit, not now.
	 */
	public void setCardType(CardType cardType) {
		mCardType = cardType;
	}

	public boolean isValid() {
		// Requires exactly the type's length: under VISA "123" passes and "1234" fails, and
		// UNKNOWN expects 3.
		return getText().toString().matches("\\d{" + mCardType.getCvvLength() + "}");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires on every edit that leaves the code valid, not just the first time it becomes
		// complete.
		if (isValid() && mFullTextListener != null) {
			mFullTextListener.onFullTextChange(2);
		}
	}
}
