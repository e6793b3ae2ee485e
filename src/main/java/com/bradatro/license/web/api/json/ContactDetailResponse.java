package com.bradatro.license.web.api.json;

/**
 * A contact's details. Callers read the contact/details payload as a FriendDTO, so this
 * reply carries the same fields.
 */
public class ContactDetailResponse extends FriendDTO {

}
