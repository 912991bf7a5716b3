/*
 * Groups the fare parts of a booking estimate as package-private double fields in a Serializable
 * object.
 */
package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;

public class BookETA implements Serializable {
	double basicFare;
	double bookingFee;
	double etaFare;
	double airportFee;
	double rushHourFee;
	double techFee;
	double tax;
	double meetDriverFee;
	double tip;
}
