/*
 * Returns a list of UserNotificationDTO items together with one UserTripDTO and a passenger name,
 * so a single response can carry both the notifications and trip context. Each field is stored as
 * given and may be null.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class NotificationResponse {

	private List<UserNotificationDTO> userNotifications;
	private UserTripDTO userTripDTO;
	private String passengerName;

	public List<UserNotificationDTO> getUserNotifications() {
		return userNotifications;
	}

	public void setUserNotifications(List<UserNotificationDTO> userNotifications) {
		this.userNotifications = userNotifications;
	}

	public UserTripDTO getUserTripDTO() {
		return userTripDTO;
	}

	public void setUserTripDTO(UserTripDTO userTripDTO) {
		this.userTripDTO = userTripDTO;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

}
