/*
 * Expiry-date field that reshapes whatever digits are typed into MM/YY and reports completion.
 * afterTextChanged strips any slash, keeps at most four digits and puts the slash back after the
 * month. Once five characters form a date not in the past, the CardListener is told field 1.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Card expiry field in the form MM/YY. The "/" is put in after the month as the user types.
 */
public class MonthYearEditText extends EditText implements TextWatcher {

	private CardListener mFullTextListener;
	private boolean mFormatting;

	public MonthYearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public void setFullTextListener(CardListener listener) {
		mFullTextListener = listener;
	}

	public String getExpDate() {
		return getText().toString();
	}

	/**
	 * True for a month 01-12 and a two-digit year, no earlier than the current month.
	 */
	public boolean isValid() {
		String date = getExpDate();
		// Rejects month 00 or 13, and any text without the slash in third place, before parsing,
		// so both substrings below hold only digits.
		if (!date.matches("(0[1-9]|1[0-2])/\\d\\d")) {
			return false;
		}
		int month = Integer.parseInt(date.substring(0, 2));
		// Two-digit years are read as 2000-2099, e.g. "07/29" becomes July 2029.
		int year = 2000 + Integer.parseInt(date.substring(3));
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1, so a card expiring in the current month
		// still passes.
		return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The flag stops the nested callbacks that the edits below set off; text holding anything
		// but digits and slashes is left untouched.
		if (mFormatting || !s.toString().matches("[\\d/]*")) {
			return;
		}
		mFormatting = true;
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) == '/') {
				s.delete(i, i + 1);
			}
		}
		if (s.length() > 4) {
			s.delete(4, s.length());
		}
		if (s.length() > 2) {
			// The slash appears only from the third digit on: "122" becomes "12/2", and deleting
			// back to "12" drops it again.
			s.insert(2, "/");
		}
		mFormatting = false;
		if (s.length() == 5 && isValid() && mFullTextListener != null) {
			mFullTextListener.onFullTextChange(1);
		}
	}
}
