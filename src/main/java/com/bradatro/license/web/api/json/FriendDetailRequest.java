/*
 * Names a contact by number and a trip by id for a detail lookup. Both strings are nullable, and
 * nothing here checks their format.
 */
package com.bradatro.license.web.api.json;

public class FriendDetailRequest {

	private String contactNumber;
	private String tripId;

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

}
