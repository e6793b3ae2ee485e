/*
 * Carries only a numeric trip type code, which is null until set.
 */
package com.bradatro.license.web.api.json;

public class PersonalTripRequest {

	private Integer tripType;

	public Integer getTripType() {
		return tripType;
	}

	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}

}
