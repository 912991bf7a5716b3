/*
 * Describes a fleet's configuration: phone, name, book-ahead limit, currency, payment clearance
 * houses and optional services. Most fields have getters only, so their values come only from
 * reflection-based filling such as a JSON parser. The nested types are inner classes that form a
 * tree. AdditionalService holds FromAirport, which holds MeetDriver, and it also holds ToAirport
 * and Hourly, each with its own active flag. Any nested object can be null when its data is
 * absent, so callers must check each level.
 */
package com.mivitra.taxi.client.core.model.fleet;

import java.util.List;

public class FleetInfo {
	
	/**
	 * Holds the lower and upper bounds on the hours allowed for an hourly booking.
	 */
	public class Hourly
	{
		private boolean isActive;
		private int minimumHours;
		private int maximumHours;
		public boolean isActive() {
			return isActive;
		}
		public int getMinimumHours() {
			return minimumHours;
		}
		public int getMaximumHours() {
			return maximumHours;
		}
	}

	/**
	 * Active flag plus the two double values onCurb and meetDrv.
	 */
	public class MeetDriver
	{
		private boolean isActive;
		private double onCurb;
		private double meetDrv;
		public boolean isActive() {
			return isActive;
		}
		public double getOnCurb() {
			return onCurb;
		}
		public double getMeetDrv() {
			return meetDrv;
		}
	}

	public class FromAirport
	{
		private boolean isActive;
		private boolean flightInfo;
		/**
		 * In this tree, meet-driver options sit only under pickups from the airport.
		 */
		private MeetDriver meetDriver;
		public boolean isActive() {
			return isActive;
		}
		public boolean isFlightInfo() {
			return flightInfo;
		}
		public MeetDriver getMeetDriver() {
			return meetDriver;
		}
	}
	
	public class ToAirport
	{
		private boolean isActive;
		private boolean flightInfo;
		public boolean isFlightInfo() {
			return flightInfo;
		}
		public boolean isActive() {
			return isActive;
		}
	}
	
	public class AdditionalService
	{
		private boolean isActive;
		private FromAirport fromAirport;
		/**
		 * Binding by field name matches the key toAirportNew, while callers read it through
		 * getToAirport.
		 */
		private ToAirport toAirportNew;
		private Hourly hourly;
		public ToAirport getToAirport() {
			return toAirportNew;
		}
		public Hourly getHourly() {
			return hourly;
		}
		public boolean isActive() {
			return isActive;
		}
		public FromAirport getFromAirport() {
			return fromAirport;
		}
	}
	
	private String phone;
	private String name;
	private int maximumBookAhead;
	private AdditionalService additionalService;
	private Currency currency;
	private int googleAddress;
	private String homeHeading;
	private boolean tipActive;
	/**
	 * The getter returns this same list, so a caller that changes it also changes the data held
	 * here.
	 */
	private List<PaymentMethod> paymentClearanceHouses;
	
	public int getGoogleAddress() {
		return googleAddress;
	}
	
	public void setGoogleAddress(int googleAddress) {
		this.googleAddress = googleAddress;
	}
	
	public String getHomeHeading() {
		return homeHeading;
	}
	public void setHomeHeading(String homeHeading) {
		this.homeHeading = homeHeading;
	}
	public boolean isTipActive() {
		return tipActive;
	}
	public void setTipActive(boolean tipActive) {
		this.tipActive = tipActive;
	}
	public List<PaymentMethod> getPaymentClearanceHouses() {
		return paymentClearanceHouses;
	}
	public String getPhone() {
		return phone;
	}
	public String getName() {
		return name;
	}
	public int getMaximumBookAhead() {
		return maximumBookAhead;
	}

	/**
	 * Null when not filled, so chains such as getAdditionalService().getHourly() need null checks.
	 */
	public AdditionalService getAdditionalService() {
		return additionalService;
	}
	public Currency getCurrency() {
		return currency;
	}
}
