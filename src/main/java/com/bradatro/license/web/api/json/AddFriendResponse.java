/*
 * Reply to an add-friend call; an explicit JSON null still overwrites the 0 default.
 */
package com.bradatro.license.web.api.json;

public class AddFriendResponse {

	/**
	 * Defaults to 0, so a reply without it reads as a contact without the app.
	 */
	private Integer appStatus = 0;

	public Integer getAppStatus() {
		return appStatus;
	}

}
