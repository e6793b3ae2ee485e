/*
 * An immutable pair for a friend's status list, set once in the constructor and only read
 * afterwards.
 */
package com.bradatro.license.web.api.json;

/**
 * One row of a friend's app status list: a label and its value.
 */
public class FriendAppStatus {

	/**
	 * "YES", or the value of the row, e.g. a date.
	 */
	private String status;
	private String title;

	/**
	 * Note the argument order: status comes before title.
	 */
	public FriendAppStatus(String status, String title) {
		this.status = status;
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

}
