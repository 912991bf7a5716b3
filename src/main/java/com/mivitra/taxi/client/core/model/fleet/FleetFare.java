package com.mivitra.taxi.client.core.model.fleet;

/**
 * Surcharges, tips and cancellation policy of a fleet.
 */
public class FleetFare {

	private int rushHour;
	private int airportSurcharge;
	private int tips;
	private int heavyTrafficSurcharge;
	private int rushHourSurcharge;
	private CancellationPolicy cancellationPolicy;

	public int getRushHour() {
		return rushHour;
	}

	public void setRushHour(int rushHour) {
		this.rushHour = rushHour;
	}

	public int getAirportSurcharge() {
		return airportSurcharge;
	}

	public void setAirportSurcharge(int airportSurcharge) {
		this.airportSurcharge = airportSurcharge;
	}

	public int getTips() {
		return tips;
	}

	public void setTips(int tips) {
		this.tips = tips;
	}

	public int getHeavyTrafficSurcharge() {
		return heavyTrafficSurcharge;
	}

	public void setHeavyTrafficSurcharge(int heavyTrafficSurcharge) {
		this.heavyTrafficSurcharge = heavyTrafficSurcharge;
	}

	public int getRushHourSurcharge() {
		return rushHourSurcharge;
	}

	public void setRushHourSurcharge(int rushHourSurcharge) {
		this.rushHourSurcharge = rushHourSurcharge;
	}

	public CancellationPolicy getCancellationPolicy() {
		return cancellationPolicy;
	}

	public void setCancellationPolicy(CancellationPolicy cancellationPolicy) {
		this.cancellationPolicy = cancellationPolicy;
	}
}
