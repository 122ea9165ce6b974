/*
 * Builds an SBAO request from the chosen amounts and the bill's request id, sends it through
 * SoapLoader with a progress indicator, and passes the reply's status code to the callback.
 */
package com.norvalia.asynctask;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.receipt.SoapLoader;

import org.json.JSONObject;

/**
 * Saves the amount options the user ticked on a verified bill (SaveBAOptionAmount) before the
 * bill is paid. The callback gets STCODE; UserSession holds the message.
 */
public class SaveAmountOptionTask extends SoapLoader {

    StringResultCallback listener;
    String amounts;
    String requestId;

    /**
     * amounts is the comma separated AMTVAL list, requestId the REQID of the verified bill.
     */
    public SaveAmountOptionTask(Context c, StringResultCallback listener, String amounts, String requestId) {
        super(c, "341", "SaveBAO_Req");
        this.listener = listener;
        this.amounts = amounts;
        this.requestId = requestId;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // amounts and requestId are placed between the tags unchanged; for example 100,200 gives
        // <AMTOPT>100,200</AMTOPT>. The body then ends the MRREQ element.
        return RequestXml.head("SBAO") + "<AMTOPT>" + amounts + "</AMTOPT><REQID>" + requestId + "</REQID></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        listener.onResult(statusCode);
    }

    /**
     * Public entry point; the sending itself is done by SoapLoader.send.
     */
    public void callService(String method) {
        send(method);
    }
}
