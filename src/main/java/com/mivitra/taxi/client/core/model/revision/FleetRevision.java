package com.mivitra.taxi.client.core.model.revision;

/**
 * Revision counters of one fleet's cached data; a changed counter means that data must be
 * fetched again.
 */
public class FleetRevision {

	private String fleetId;
	private int fleetInfo;
	private int fareFlat;
	private int fareLocation;
	private int fareNormal;
	private int fleetFare;
	private int vehicleType;

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public int getFleetInfo() {
		return fleetInfo;
	}

	public void setFleetInfo(int fleetInfo) {
		this.fleetInfo = fleetInfo;
	}

	public int getFareFlat() {
		return fareFlat;
	}

	public void setFareFlat(int fareFlat) {
		this.fareFlat = fareFlat;
	}

	public int getFareLocation() {
		return fareLocation;
	}

	public void setFareLocation(int fareLocation) {
		this.fareLocation = fareLocation;
	}

	public int getFareNormal() {
		return fareNormal;
	}

	public void setFareNormal(int fareNormal) {
		this.fareNormal = fareNormal;
	}

	public int getFleetFare() {
		return fleetFare;
	}

	public void setFleetFare(int fleetFare) {
		this.fleetFare = fleetFare;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(int vehicleType) {
		this.vehicleType = vehicleType;
	}
}
