package com.mivitra.taxi.client.core.model.fleet;

/**
 * A flat fare between two zip codes.
 */
public class FareLocation {

	private float fare;
	private String routes;
	private String fareFlatId;
	private String fromZipCode;
	private String toZipCode;

	public float getFare() {
		return fare;
	}

	public void setFare(float fare) {
		this.fare = fare;
	}

	public String getRoutes() {
		return routes;
	}

	public void setRoutes(String routes) {
		this.routes = routes;
	}

	public String getFareFlatId() {
		return fareFlatId;
	}

	public void setFareFlatId(String fareFlatId) {
		this.fareFlatId = fareFlatId;
	}

	public String getFromZipCode() {
		return fromZipCode;
	}

	public void setFromZipCode(String fromZipCode) {
		this.fromZipCode = fromZipCode;
	}

	public String getToZipCode() {
		return toZipCode;
	}

	public void setToZipCode(String toZipCode) {
		this.toZipCode = toZipCode;
	}
}
