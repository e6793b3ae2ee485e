/*
 * Request body asking for one driver's profile by driver id.
 */
package com.bradatro.license.web.api.json;

public class DriverProfileRequest {

	private String driverId;

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

}
