/*
 * Builds the LOGOUT MRREQ, which carries only the session's mobile number and SMS password through
 * RequestXml.head.
 */
package com.norvalia;

/**
 * Request sent as the form field sRequest of DoLogout.
 */
public class RequestHelper {

    public static String buildLogoutRequest() {
        return RequestXml.head("LOGOUT") + "</MRREQ>";
    }
}
