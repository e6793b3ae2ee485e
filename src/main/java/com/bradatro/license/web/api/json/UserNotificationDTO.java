/*
 * A row of the notification list: the server's fields plus two client flags, loadingLayout and
 * loadingText, that mark placeholder rows. The one-argument constructor makes such a row with no
 * notification data. Gson uses the empty constructor, so the flags stay false unless the JSON
 * holds them.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class UserNotificationDTO {

	/**
	 * Both flags default to false, so a notification from the server is a plain row.
	 */
	private Boolean loadingLayout = false;
	private Boolean loadingText = false;
	private String notificationId;
	private String groupId;
	/**
	 * A TripAction key.
	 */
	private Integer type;
	private String title;
	private String description;
	private SenderDTO senderDTO;
	private Integer unreadCount;
	private Date createdOn;

	public UserNotificationDTO() {
	}

	/**
	 * A footer row of the list: loadingLayout set by the argument.
	 */
	public UserNotificationDTO(Boolean loadingLayout) {
		this.loadingLayout = loadingLayout;
	}

	public Boolean getLoadingLayout() {
		return loadingLayout;
	}

	public void setLoadingLayout(Boolean loadingLayout) {
		this.loadingLayout = loadingLayout;
	}

	public Boolean getLoadingText() {
		return loadingText;
	}

	public void setLoadingText(Boolean loadingText) {
		this.loadingText = loadingText;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getGroupId() {
		return groupId;
	}

	public Integer getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The only server field with a setter, so callers can rewrite the title that is shown.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public SenderDTO getSenderDTO() {
		return senderDTO;
	}

	public Integer getUnreadCount() {
		return unreadCount;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

}
