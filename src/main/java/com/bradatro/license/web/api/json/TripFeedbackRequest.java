package com.bradatro.license.web.api.json;

public class TripFeedbackRequest {

	private String tripId;
	/**
	 * The three report flags default to false, so a flag the caller leaves unset is sent as not reported.
	 */
	private Boolean overspeeding = false;
	private Boolean overcharging = false;
	private Boolean behaviour = false;
	private Integer rating;
	private Double amountPaid;
	private String message;

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setOverspeeding(Boolean overspeeding) {
		this.overspeeding = overspeeding;
	}

	public void setOvercharging(Boolean overcharging) {
		this.overcharging = overcharging;
	}

	public void setBehaviour(Boolean behaviour) {
		this.behaviour = behaviour;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setAmountPaid(Double amountPaid) {
		this.amountPaid = amountPaid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
