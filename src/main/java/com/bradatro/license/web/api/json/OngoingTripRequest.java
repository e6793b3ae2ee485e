/*
 * Identifies a trip by id, plus a flag that starts false, so a request built without setting the
 * flag reads it as false, not null.
 */
package com.bradatro.license.web.api.json;

public class OngoingTripRequest {
	private String tripId;
	private Boolean friendFlag = false;

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public Boolean getFriendFlag() {
		return friendFlag;
	}

	public void setFriendFlag(Boolean friendFlag) {
		this.friendFlag = friendFlag;
	}

}
