/*
 * Empty body for a session check; Gson writes it as an empty JSON object.
 */
package com.bradatro.license.web.api.json;

public class SessionCheckRequest {

}
