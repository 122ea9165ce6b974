/*
 * Every builder appends its own tags to head() and closes with </MRREQ>, so the session's mobile
 * number and SMS password must already be set when any of them is called.
 */
package com.norvalia;

import com.norvalia.model.UserSession;

/**
 * Inner requests of the receipt loaders: each one is an MRREQ with the REQTYPE, the user's
 * MOBILENO and SMSPWD and the values of that request. BasePage.buildSoapRequest wraps them.
 */
public class RequestXml {

    /**
     * Opening part common to every request of this class.
     */
    public static String head(String reqType) {
        // Calls trim() on both session values, so they must not be null; head("GML") starts
        // "<MRREQ><REQTYPE>GML</REQTYPE><MOBILENO>" followed by the trimmed number.
        return "<MRREQ><REQTYPE>" + reqType + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>";
    }

    /**
     * Same request as BaseActivity.fetchNewsList builds for "GetNewsList".
     */
    public static String news() {
        return head("GNL") + "</MRREQ>";
    }

    public static String oldChat() {
        return head("GOCL") + "</MRREQ>";
    }

    public static String memberList() {
        return head("GML") + "</MRREQ>";
    }

    /**
     * memberCode is "" for all members; wallet is 1 or 2.
     */
    public static String saleReport(String memberCode, int wallet) {
        // memberCode goes in without encoding, and the wallet int goes as written, for example
        // <WT>2</WT>.
        return head("GMOS") + "<MEMBERCODE>" + memberCode + "</MEMBERCODE><WT>" + wallet + "</WT></MRREQ>";
    }
}
