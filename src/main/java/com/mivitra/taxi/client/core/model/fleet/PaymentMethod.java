/*
 * One payment option a fleet offers: a type string, a gateway string, an active flag and a
 * corporate name. The constants hold the exact string values, e.g. "credit" for card and "cash"
 * for cash, so a match on these must use the same spelling and case.
 */
package com.mivitra.taxi.client.core.model.fleet;

public class PaymentMethod {
	
	public static final String CASH ="cash";
	public static final String CARD ="credit";
	public static final String DIRECT_BILLING = "directBilling";
	public static final String FLEET_CARD = "fleetCard";
	public static final String BRAIN_TREE = "Braintree";
	public static final String MERCURY = "mercury";
	private String type;
	private String gateway;
	/**
	 * Read through isActive and written through setActive.
	 */
	private boolean isActive;
	private String corporateName;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public String getCorporateName() {
		return corporateName;
	}
	public void setCorporateName(String corporateName) {
		this.corporateName = corporateName;
	}
	
	
}
