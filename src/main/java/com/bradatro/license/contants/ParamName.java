/*
 * Holds one shared parameter name, the string "newRegistration".
 */
package com.bradatro.license.contants;

public class ParamName {
	public static final String NEW_REGISTRATION = "newRegistration";
}
