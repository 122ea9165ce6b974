/*
 * Sends two free values under a request type derived from the method name and hands back the
 * status code. Both values are fixed at construction, so one instance always sends the same pair.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;

import org.json.JSONObject;

/**
 * A request whose answer is only STCODE and a message, such as GetClickToCallCounter and
 * ClickToCallRequest. The two values go with it as VAL1 and VAL2; the callback gets STCODE once
 * UserSession holds the status code and message.
 */
public class GenericRequest extends SoapLoader {

    StringResultCallback listener;
    String value1;
    String value2;

    public GenericRequest(Context c, StringResultCallback listener, String value1, String value2) {
        super(c, "241", "Generic_Req");
        this.listener = listener;
        this.value1 = value1;
        this.value2 = value2;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        String reqType;
        // Method names not listed are used as the request type unchanged, e.g. "Foo" goes in as
        // Foo.
        switch (method) {
            case "GetClickToCallCounter":
                reqType = "GCTC";
                break;
            case "ClickToCallRequest":
                reqType = "CTCR";
                break;
            default:
                reqType = method;
        }
        // value1 and value2 are inserted as given, with no trimming or escaping; a null appears as
        // the text null.
        return RequestXml.head(reqType) + "<VAL1>" + value1 + "</VAL1><VAL2>" + value2 + "</VAL2></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        // Called for every status, so the listener must check for "0" itself.
        listener.onResult(statusCode);
    }

    public void load(String method) {
        send(method);
    }
}
