/*
 * Carries a request text built by its screen and returns the status code, keeping any result rows
 * for the screen to read. load stores the request before send, and buildRequest only hands that
 * stored text back, so the request must be supplied through load. tag and showReply are helpers
 * that screens use to build the request and to show the answer.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request whose MRREQ its screen builds from the entered values (change password, complaint,
 * enquiry, registration …). The callback gets STCODE once UserSession holds the status code and a
 * text STMSG; rows keeps the rows of an STMSG array or object.
 */
public class FormRequest extends SoapLoader {

    StringResultCallback listener;
    String request;
    public ArrayList<JSONObject> rows = new ArrayList<>();

    public FormRequest(Context c, String errorCode, StringResultCallback listener) {
        super(c, errorCode, "Form_Req");
        this.listener = listener;
        this.showProgress = true;
    }

    /**
     * One field of the MRREQ, its value with the XML characters escaped.
     */
    public static String tag(String name, String value) {
        // The value is trimmed before escaping, and & is replaced first so the &amp; made for <
        // and > is not escaped twice; e.g. tag("NAME", " a<b ") gives <NAME>a&lt;b</NAME>. A null
        // value throws.
        return "<" + name + ">" + value.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /**
     * Shows the reply's STMSG, with the success icon when the result (STCODE) is "0" and the error
     * icon otherwise.
     */
    public static void showReply(Context context, String result) {
        BasePage.showErrorDialog(context, UserSession.getStatusMessage(), result.equals("0") ? R.drawable.success : R.drawable.error);
    }

    @Override
    protected String buildRequest(String method) {
        return request;
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws org.json.JSONException {
        // rows is replaced on every reply before the listener runs, so the callback can already
        // read the new rows.
        rows = rows(mrResp);
        listener.onResult(statusCode);
    }

    public void load(String method, String request) {
        this.request = request;
        send(method);
    }
}
