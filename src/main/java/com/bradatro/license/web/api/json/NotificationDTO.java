/*
 * Describes one notification for display: a title, an update time, a read flag and the FriendDTO
 * it refers to. markRead has no default and stays null until set, unlike FriendDTO's flags, which
 * start false.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class NotificationDTO {

	private String title;
	private Date updatedOn;
	private FriendDTO friend;
	private Boolean markRead;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public FriendDTO getFriend() {
		return friend;
	}

	public void setFriend(FriendDTO friend) {
		this.friend = friend;
	}

	public Boolean getMarkRead() {
		return markRead;
	}

	public void setMarkRead(Boolean markRead) {
		this.markRead = markRead;
	}

}
