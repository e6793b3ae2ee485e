/*
 * Wraps a list of TripFeedbackDTO items as the feedback response; the list is stored by reference
 * and is null until set.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class DriverFeedbackResponse {

	private List<TripFeedbackDTO> tripFeedbacks;

	public List<TripFeedbackDTO> getTripFeedbacks() {
		return tripFeedbacks;
	}

	public void setTripFeedbacks(List<TripFeedbackDTO> tripFeedbacks) {
		this.tripFeedbacks = tripFeedbacks;
	}

}
