package com.mivitra.taxi.client.core.model;

/**
 * Reply of the fleet code check; "200" means the fleet exists.
 */
public class FleetResponse {

	private String returnCode;

	public String getReturnCode() {
		return returnCode;
	}
}
