/*
 * Carries a driver id and two paging values for a feedback query. None has a default, so any field
 * left unset stays null and the code that reads it must handle that.
 */
package com.bradatro.license.web.api.json;

public class DriverFeedbackRequest {

	private Integer firstResult;
	private Integer maxCount;
	private String driverId;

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

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

}
