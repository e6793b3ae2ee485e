/*
 * Request body for adding a contact to a trip. The setters fill the fields that Gson writes, and
 * Gson's default settings leave unset null fields out of the JSON.
 */
package com.bradatro.license.web.api.json;

public class AddFriendRequest {

	private String contactNumber;
	private String contactName;
	/**
	 * Base64 text of the contact photo; stays null when the contact has none.
	 */
	private String contactImage;
	private String tripId;

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactImage(String contactImage) {
		this.contactImage = contactImage;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

}
