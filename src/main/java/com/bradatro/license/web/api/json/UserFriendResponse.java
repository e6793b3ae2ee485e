/*
 * Reply with a trip's friends as FriendDTO entries; null when the key is absent.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class UserFriendResponse {

	private List<FriendDTO> friends;

	public List<FriendDTO> getFriends() {
		return friends;
	}

}
