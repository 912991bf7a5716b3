package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card holder name field of the card form.
 */
public class CardHolderEditText extends EditText {

	public CardHolderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
