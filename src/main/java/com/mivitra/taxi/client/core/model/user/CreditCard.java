/*
 * Represents a user's saved payment card or other payment option. It holds an int type code, an
 * action code for what to do with the card, gateway and token fields, and card display data.
 * Equality and the hash code depend only on localToken. Two cards with the same localToken are
 * equal whatever their other fields, and localToken must be non-null before hashCode, or equals on
 * this object, is called, as in a HashSet or List.contains. A new CreditCard() starts as PERSONAL
 * with action 0.
 */
package com.mivitra.taxi.client.core.model.user;

import java.io.Serializable;

public class CreditCard implements Serializable{
	/**
	 * Type codes 0 to 4 for the type field.
	 */
	public static final int PERSONAL    = 0;
	public static final int CORPORATE   = 1;
	public static final int CASH		= 2;
	public static final int DIRECT_BILLING	= 3;
	public static final int FLEET_CARD = 4;
	/**
	 * These strings equal PaymentMethod.MERCURY and PaymentMethod.BRAIN_TREE ("mercury" and
	 * "Braintree").
	 */
	public static final String MERCURY = "mercury";
	public static final String PAYMENT_DEFAULT = "Braintree";

	/**
	 * Action codes from -1 to 3; an action never set stays 0, which equals ACTION_ADD.
	 */
	public static final int ACTION_CANCEL = -1;
	public static final int ACTION_ADD = 0;
	public static final int ACTION_UPDATE = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_DEFAULT = 3;

	private String crossToken;
	private String cardHolder;
	private String cardMask;
	private String expiredDate;
	private int type = PERSONAL;
	private String qrcodeImageUrl;
	private boolean defaultCard;
	/**
	 * Read and written through getId and setId; binding by field name uses the key "_id".
	 */
	private String _id;
	private String localFleetId;
	private String localToken;
	private String cardType;
	private String privateKeys;
	private String gateway;
	private int action;
	private String clientId;
	private String chargeCode;
	private String cvv;
	private String postalCode;

	public CreditCard()
	{

	}

	/**
	 * Stores cardPan in cardMask and sets the type; every other field keeps its default.
	 */
	public CreditCard(String cardPan, int type)
	{
		this.cardMask = cardPan;
		this.type = type;
	}

	/**
	 * The getter and setter names differ from the field name defaultCard.
	 */
	public boolean isDefault() {
		return defaultCard;
	}

	public void setDefault(boolean isDefault) {
		this.defaultCard = isDefault;
	}

	public String getCardMask() {
		return cardMask;
	}

	public void setCardMask(String cardMask) {
		this.cardMask = cardMask;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getQrcodeImageUrl() {
		return qrcodeImageUrl;
	}

	public void setQrcodeImageUrl(String qrcodeImageUrl) {
		this.qrcodeImageUrl = qrcodeImageUrl;
	}

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getCrossToken() {
		return crossToken;
	}

	public void setCrossToken(String crossToken) {
		this.crossToken = crossToken;
	}

	public String getLocalFleetId() {
		return localFleetId;
	}

	public void setLocalFleetId(String localFleetId) {
		this.localFleetId = localFleetId;
	}

	public String getLocalToken() {
		return localToken;
	}

	public void setLocalToken(String localToken) {
		this.localToken = localToken;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getPrivateKeys() {
		return privateKeys;
	}

	public void setPrivateKeys(String privateKeys) {
		this.privateKeys = privateKeys;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		// Returns false for null or a non-CreditCard, because instanceof fails. Throws if this
		// card's localToken is null, and returns false if only the other card's token is null.
		return ((obj instanceof CreditCard) && (localToken.equals(((CreditCard)obj).getLocalToken())));
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing localToken alone, so it throws when localToken is null.
		return localToken.hashCode();
	}
}
