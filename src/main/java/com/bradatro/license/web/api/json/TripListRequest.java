/*
 * Paging values for a trip list request, both boxed so that an unset value stays null.
 */
package com.bradatro.license.web.api.json;

public class TripListRequest {

	private Integer firstResult;
	private Integer maxCount;

	public void setFirstResult(Integer firstResult) {
		this.firstResult = firstResult;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

}
