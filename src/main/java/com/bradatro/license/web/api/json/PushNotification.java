/*
 * Models a push message with its text, sender, sender image and a numeric type, and parses one
 * from JSON through the shared Gson instance.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.util.GsonUtils;

public class PushNotification {

	private String message;
	private String from;
	private String userImageURL;
	private Integer type;

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Gson fills only the fields present in the JSON and leaves the rest null. Malformed input
	 * throws JsonSyntaxException, and null or empty input returns null.
	 */
	public static PushNotification parseString(String str) {
		return GsonUtils.gson.fromJson(str, PushNotification.class);
	}

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
