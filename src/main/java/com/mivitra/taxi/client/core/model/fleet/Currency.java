package com.mivitra.taxi.client.core.model.fleet;

/**
 * Currency of a fleet, e.g. symbol "$" and iso "USD".
 */
public class Currency {

	private String symbol;
	private String iso;

	public String getSymbol() {
		return symbol;
	}

	public String getIso() {
		return iso;
	}
}
