/*
 * A row of the trip list, made of server fields plus client flags for placeholder rows. The
 * one-argument constructor builds a footer row with no trip data. Gson uses the empty constructor,
 * so the flags stay false unless the JSON holds them.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class UserTripListDTO {

	/**
	 * Both flags default to false, so a trip from the server is a plain row.
	 */
	private Boolean loadingLayout = false;
	private Boolean loadingText = false;
	private String tripId;
	private String groupId;
	private Integer tripType;
	private String title;
	private Date startTime;

	public UserTripListDTO() {
	}

	/**
	 * A footer row of the list: loadingLayout set by the argument.
	 */
	public UserTripListDTO(Boolean loadingLayout) {
		this.loadingLayout = loadingLayout;
	}

	public Boolean getLoadingLayout() {
		return loadingLayout;
	}

	public Boolean getLoadingText() {
		return loadingText;
	}

	/**
	 * Has a setter, unlike loadingLayout, so a row can switch its text placeholder after it is
	 * built.
	 */
	public void setLoadingText(Boolean loadingText) {
		this.loadingText = loadingText;
	}

	public String getTripId() {
		return tripId;
	}

	public String getGroupId() {
		return groupId;
	}

	public Integer getTripType() {
		return tripType;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Lets callers replace the title that is shown.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartTime() {
		return startTime;
	}

}
