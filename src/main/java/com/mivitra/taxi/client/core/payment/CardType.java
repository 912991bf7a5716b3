package com.mivitra.taxi.client.core.payment;

import java.util.regex.Pattern;

/**
 * Card brands told apart by the leading digits of the number, with the number length (min, max)
 * and CVV length of each.
 */
public enum CardType {
	VISA("4", 16, 16, 3),
	MASTERCARD("5[1-5]|2[2-7]", 16, 16, 3),
	AMERICAN_EXPRESS("3[47]", 15, 15, 4),
	DISCOVER("6011|65|64[4-9]|622", 16, 16, 3),
	JCB("35", 16, 16, 3),
	DINERS_CLUB("30[0-5]|3[689]", 14, 14, 3),
	UNKNOWN("", 12, 19, 3);

	private final Pattern mPrefix;
	private final int mMinLength;
	private final int mMaxLength;
	private final int mCvvLength;

	CardType(String prefix, int minLength, int maxLength, int cvvLength) {
		mPrefix = Pattern.compile("^(" + prefix + ")");
		mMinLength = minLength;
		mMaxLength = maxLength;
		mCvvLength = cvvLength;
	}

	public int getMaxLength() {
		return mMaxLength;
	}

	public int getCvvLength() {
		return mCvvLength;
	}

	/**
	 * The first brand whose prefix the number starts with, else UNKNOWN.
	 */
	public static CardType forCardNumber(String number) {
		for (CardType type : values()) {
			if (type != UNKNOWN && type.mPrefix.matcher(number).find()) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * True for digits only, of a length this brand allows, passing the Luhn check.
	 */
	public boolean isValid(String number) {
		if (!number.matches("\\d+") || number.length() < mMinLength || number.length() > mMaxLength) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			// Every second digit from the right is doubled.
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
