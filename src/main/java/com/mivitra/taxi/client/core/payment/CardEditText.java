package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field. Digits are shown in groups of four and limited to the brand's length; the
 * brand is detected as the user types. Text that is not all digits (a stored card mask) is left
 * as given.
 */
public class CardEditText extends EditText implements TextWatcher {

	public interface OnCardTypeChangedListener {
		void onCardTypeChanged(CardType cardType);
	}

	private CardType mCardType = CardType.UNKNOWN;
	private OnCardTypeChangedListener mOnCardTypeChangedListener;
	private CardListener mFullTextListener;
	private boolean mFormatting;

	public CardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public void setOnCardTypeChangedListener(OnCardTypeChangedListener listener) {
		mOnCardTypeChangedListener = listener;
	}

	public void setFullTextListener(CardListener listener) {
		mFullTextListener = listener;
	}

	/**
	 * The number without the grouping spaces.
	 */
	public String getCardNumber() {
		return getText().toString().replace(" ", "");
	}

	public boolean isValid() {
		String number = getCardNumber();
		return CardType.forCardNumber(number).isValid(number);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mFormatting) {
			return;
		}
		String number = getCardNumber();
		CardType cardType = CardType.forCardNumber(number);
		if (cardType != mCardType) {
			mCardType = cardType;
			if (mOnCardTypeChangedListener != null) {
				mOnCardTypeChangedListener.onCardTypeChanged(cardType);
			}
		}
		if (!number.matches("\\d*")) {
			return;
		}
		// Edited in place, so the cursor keeps its place among the digits.
		mFormatting = true;
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) == ' ') {
				s.delete(i, i + 1);
			}
		}
		if (s.length() > cardType.getMaxLength()) {
			s.delete(cardType.getMaxLength(), s.length());
		}
		for (int i = 4; i < s.length(); i += 5) {
			s.insert(i, " ");
		}
		mFormatting = false;
		if (number.length() >= cardType.getMaxLength() && isValid() && mFullTextListener != null) {
			mFullTextListener.onFullTextChange(0);
		}
	}
}
