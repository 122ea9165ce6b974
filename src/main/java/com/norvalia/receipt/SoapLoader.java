/*
 * Gives the receipt loaders one shared request cycle. A subclass fills its fields in its
 * constructor and then calls send, which wraps buildRequest's XML and queues the POST under the
 * subclass's tag. The Volley reply comes back through handleResponse, which stores the status in
 * UserSession and then hands MRRESP to onReply, where rows flattens STMSG into objects. The status
 * code and message in UserSession are shared by every loader, so the most recent reply wins.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the loaders share, done as MemberListRequest and NewsRequest do it: the inner MRREQ is
 * wrapped with BasePage.buildSoapRequest, POSTed as application/soap+xml to
 * AppConfig.getBaseUrl() + "service.asmx" through the AppController queue, and the JSON cut from
 * the reply. STCODE goes to UserSession's status code and a text STMSG to its status message
 * before the loader reads the rest of MRRESP in onReply.
 */
public abstract class SoapLoader {

    protected Context context;
    protected BasePage basePage;
    /** Prefix of the error texts, as "221" in MemberListRequest. */
    protected String errorCode;
    /** Volley tag; a reply cancels what is still queued under it. */
    protected String tag;
    /** A loader that shows the progress dialog dismisses it when the reply arrives. */
    protected boolean showProgress;
    /**
     * Kept in a field so that getBody can read it in the anonymous request. Each send sets it
     * before the request is queued.
     */
    protected String requestBody;

    protected SoapLoader(Context context, String errorCode, String tag) {
        this.context = context;
        this.errorCode = errorCode;
        this.tag = tag;
    }

    /** The inner MRREQ of the request for the SOAP method. */
    protected abstract String buildRequest(String method);

    /** Reads MRRESP once STCODE and STMSG are stored, and calls back. */
    protected abstract void onReply(JSONObject mrResp, String statusCode) throws JSONException;

    protected void send(String method) {
        // A fresh BasePage for each send. It is used only by the error listener, to turn the
        // VolleyError into text.
        basePage = new BasePage();
        requestBody = BasePage.buildSoapRequest(buildRequest(method), method);
        // Shown before the request is queued. handleResponse dismisses it only when showProgress
        // is set, while the error paths always call dismissProgress.
        if (showProgress) {
            BasePage.showProgressDialog(context);
        }
        try {
            String ROOTURL = AppConfig.getBaseUrl() + "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, ROOTURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Drops any other request still queued under the same tag, such as a
                            // second tap on the same screen, so only this reply gets handled.
                            AppController.getInstance().getRequestQueue().cancelAll(tag);
                            handleResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(errorCode, "Error: " + error.getMessage());
                            com.crashlytics.android.Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // The error listener shows a dialog only; onReply never runs, so the
                            // listener gets no callback on a network failure.
                            BasePage.showErrorDialog(context, basePage.getVolleyErrorMessage(context, errorCode, error), R.drawable.error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    return requestBody.getBytes();
                }
            };
            // The timeout is AppStrings.loaderTimeout, combined with Volley's default retry count
            // and backoff. A POST that times out can therefore be sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.loaderTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    /**
     * Parses one reply. A reply without JSON, or with rows missing a key, ends in the error dialog
     * and no callback, as in MemberListRequest.
     */
    public void handleResponse(String response) {
        if (showProgress) {
            BasePage.dismissProgress();
        }
        // An empty or null body ends here with no dialog and no callback.
        if (response == null || response.isEmpty()) {
            return;
        }
        try {
            // Keeps the text from the first '{' to the last '}' and drops the SOAP XML around it.
            // For example, "<r>{"MRRESP":{...}}</r>" becomes the inner JSON. When there is no '{',
            // indexOf returns -1 and substring throws, which lands in the catch below.
            JSONObject root = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject mrResp = root.getJSONObject("MRRESP");
            String statusCode = mrResp.getString("STCODE");
            UserSession.setStatusCode(statusCode);
            // A text STMSG becomes the status message. An array or object STMSG holds data rows,
            // and rows reads those instead.
            Object stMsg = mrResp.opt("STMSG");
            if (stMsg != null && !(stMsg instanceof JSONArray) && !(stMsg instanceof JSONObject)) {
                UserSession.setStatusMessage(stMsg.toString());
            }
            // Called only after the status is stored, so onReply code can read UserSession's code
            // and message.
            onReply(mrResp, statusCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(ex);
            BasePage.dismissProgress();
            // The text is the errorCode, two spaces, then the error_occured string, for example
            // "251  " followed by that text.
            BasePage.showErrorDialog(context, errorCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
        }
    }

    /**
     * The rows of STMSG: every object of an array, or the one object; none when STMSG is text.
     */
    protected static ArrayList<JSONObject> rows(JSONObject mrResp) throws JSONException {
        // Returns an empty list when STMSG is missing or is text. If an array element is not an
        // object, getJSONObject throws, and handleResponse turns that into the error dialog.
        ArrayList<JSONObject> rows = new ArrayList<>();
        Object stMsg = mrResp.opt("STMSG");
        if (stMsg instanceof JSONArray) {
            JSONArray array = (JSONArray) stMsg;
            for (int k = 0; k < array.length(); k++) {
                rows.add(array.getJSONObject(k));
            }
        } else if (stMsg instanceof JSONObject) {
            rows.add((JSONObject) stMsg);
        }
        return rows;
    }
}
