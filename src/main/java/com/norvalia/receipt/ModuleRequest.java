/*
 * Wraps a field string built by the caller in the request envelope and forwards the raw reply to a
 * ReplyListener. All parsing of the answer is left to the module.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the money transfer and e-commerce modules: the MRREQ with the REQTYPE, the user's
 * MOBILENO and SMSPWD and the module's own fields, sent as every loader sends it (SoapLoader). The
 * listener reads MRRESP once UserSession holds STCODE and, when it is text, STMSG.
 */
public class ModuleRequest extends SoapLoader {

    /**
     * Receives the whole reply object and the status code for any status, and may throw
     * JSONException while reading them.
     */
    public interface ReplyListener {
        void onReply(JSONObject mrResp, String statusCode) throws JSONException;
    }

    String reqType;
    String fields;
    ReplyListener listener;

    /** fields are the elements after SMSPWD, already XML-encoded, e.g. "<FDT>1/6/2024</FDT>". */
    public ModuleRequest(Context c, String reqType, String fields, ReplyListener listener) {
        // The request type also forms the second constructor value, e.g. "ABC" gives "ABC_Req".
        super(c, "861", reqType + "_Req");
        this.reqType = reqType;
        this.fields = fields;
        this.listener = listener;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // fields is inserted unchanged between the header and the closing tag.
        return RequestXml.head(reqType) + fields + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        listener.onReply(mrResp, statusCode);
    }

    public void load(String method) {
        send(method);
    }
}
