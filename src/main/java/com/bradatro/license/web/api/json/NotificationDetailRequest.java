/*
 * Request body naming one notification and its group, for fetching that notification's details.
 */
package com.bradatro.license.web.api.json;

public class NotificationDetailRequest {

	private String groupId;
	private String notificationId;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

}
