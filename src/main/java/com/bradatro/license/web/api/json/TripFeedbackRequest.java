/*
 * Gson writes the inherited fields together with amountPaid.
 */
package com.bradatro.license.web.api.json;

/**
 * A trip's report or feedback as the app sends it: the fields of a feedback entry and the amount paid.
 */
public class TripFeedbackRequest extends TripFeedbackDTO {

	/**
	 * Boxed, so an unset amount stays null rather than 0.
	 */
	private Double amountPaid;

	public void setAmountPaid(Double amountPaid) {
		this.amountPaid = amountPaid;
	}

}
