/*
 * Wraps one AddressLocation set at construction, with no setter to change it.
 */
package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

public class Geometry implements Serializable {
    
	private AddressLocation location;

	public Geometry(AddressLocation location) {
		this.location = location;
	}

	public AddressLocation getAddressLocation() {
		return location;
	}
}
