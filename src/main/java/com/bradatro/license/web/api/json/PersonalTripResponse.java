/*
 * Answers a personal trip request with the trip type, the trip's id, a separate UID string and a
 * list of default contact numbers. All four are stored as given, the list by reference, and
 * nothing here ties tripId to tripUID.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class PersonalTripResponse {

	private Integer tripType;
	private String tripId;
	private List<String> defaultContactNumbers;
	private String tripUID;

	public Integer getTripType() {
		return tripType;
	}

	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public List<String> getDefaultContactNumbers() {
		return defaultContactNumbers;
	}

	public void setDefaultContactNumbers(List<String> defaultContactNumbers) {
		this.defaultContactNumbers = defaultContactNumbers;
	}

	public String getTripUID() {
		return tripUID;
	}

	public void setTripUID(String tripUID) {
		this.tripUID = tripUID;
	}

}
