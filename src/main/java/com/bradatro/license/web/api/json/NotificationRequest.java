/*
 * Holds the two paging values for a notification list request, the same pair DriverFeedbackRequest
 * uses. Both are nullable and have no defaults.
 */
package com.bradatro.license.web.api.json;

public class NotificationRequest {

	private Integer firstResult;
	private Integer maxCount;

	public Integer getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(Integer firstResult) {
		this.firstResult = firstResult;
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

}
