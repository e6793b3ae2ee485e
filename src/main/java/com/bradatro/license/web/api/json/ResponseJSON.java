package com.bradatro.license.web.api.json;

import java.util.Date;

/**
 * Wraps any reply in one envelope: request metadata, a code and text describing the outcome, and a
 * payload of type T. Callers fill it through setters, and nothing here checks that the fields
 * agree. Because T is erased at run time, nothing in this class records the payload's type at run
 * time except what a caller stores in responseTypeClass.
 */
public class ResponseJSON<T> {
	private String requestUID;
    /**
     * Stored and returned as the same Date reference, so changing the object after setting it also
     * changes what this envelope holds.
     */
    private Date requestedAt;
    private String requestType;
    private String reqestName;
    
	private String responseCode;
	private String responseText;
	/**
	 * Payload of generic type T; stays null when a caller sets only the code and text.
	 */
	private T responseObj;
	/**
	 * Set separately from responseObj and never derived from it here, so the two can disagree if a
	 * caller updates only one.
	 */
	private String responseTypeClass;
	
	public String getRequestUID() {
		return requestUID;
	}
	public void setRequestUID(String requestUID) {
		this.requestUID = requestUID;
	}
	public Date getRequestedAt() {
		return requestedAt;
	}
	public void setRequestedAt(Date requestedAt) {
		this.requestedAt = requestedAt;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getReqestName() {
		return reqestName;
	}
	public void setReqestName(String reqestName) {
		this.reqestName = reqestName;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseText() {
		return responseText;
	}
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	public T getResponseObj() {
		return responseObj;
	}
	public void setResponseObj(T responseObj) {
		this.responseObj = responseObj;
	}
	public String getResponseTypeClass() {
		return responseTypeClass;
	}
	public void setResponseTypeClass(String responseTypeClass) {
		this.responseTypeClass = responseTypeClass;
	}
	
	
}
