/*
 * Checks how ResponseProcessor.parseJSONString turns a response envelope into a ResponseJSON. The
 * responseTypeClass name picks the class that responseObj is read into, matched without regard to
 * case. An unknown or blank name leaves the payload as a generic Map.
 */
package com.bradatro.license.web.api.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradatro.license.web.api.json.FriendDTO;
import com.bradatro.license.web.api.json.LoginResponse;
import com.bradatro.license.web.api.json.ResponseJSON;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class ResponseProcessorTest {

    @Test
    public void payloadIsRetypedByItsTypeNameIgnoringCase() {
        // "login" in lower case still selects LoginResponse.
        ResponseJSON<LoginResponse> login = ResponseProcessor.parseJSONString("{\"responseCode\":\"1\",\"responseTypeClass\":\"login\","
                + "\"responseObj\":{\"contactNumber\":\"9876543210\",\"serverSecretCode\":\"S\",\"verificationKey\":\"V\"}}");
        assertEquals("9876543210", login.getResponseObj().getContactNumber());
        assertEquals("S", login.getResponseObj().getServerSecretCode());

        ResponseJSON<FriendDTO> friend = ResponseProcessor.parseJSONString("{\"responseCode\":\"1\",\"responseTypeClass\":\"FriendDTO\","
                + "\"responseObj\":{\"fullName\":\"Asha\",\"lastUpdated\":1418123456789}}");
        assertEquals("Asha", friend.getResponseObj().getFullName());
        // The epoch-millisecond lastUpdated comes back as the same Date.
        assertEquals(new Date(1418123456789L), friend.getResponseObj().getLastUpdated());
    }

    @Test
    public void unknownOrBlankTypeNameLeavesThePayloadAsItIs() {
        ResponseJSON<Object> unknown = ResponseProcessor.parseJSONString("{\"responseCode\":\"1\",\"responseTypeClass\":\"NoSuchResponse\","
                + "\"responseObj\":{\"contactNumber\":\"9876543210\"}}");
        assertTrue(unknown.getResponseObj() instanceof Map);
        assertEquals("9876543210", ((Map<?, ?>) unknown.getResponseObj()).get("contactNumber"));

        ResponseJSON<Object> blank = ResponseProcessor.parseJSONString("{\"responseCode\":\"0\",\"responseTypeClass\":\" \","
                + "\"responseObj\":{\"contactNumber\":\"9876543210\"}}");
        assertTrue(blank.getResponseObj() instanceof Map);
        // A blank type name is treated like an unknown one, and envelope fields such as
        // responseCode are still read.
        assertEquals("0", blank.getResponseCode());
    }
}
