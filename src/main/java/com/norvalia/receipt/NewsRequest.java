/*
 * Fetches news items from the SOAP service and delivers them to a StringResultCallback as one
 * string, with each item's NEWS text followed by "..". load resets the builder, the list and the
 * BasePage, then sendRequest posts the envelope tagged News_Req. The JSON embedded in the reply
 * sets the status in SessionData, and each row's text is appended to both newsBuilder and the
 * static newsList. Parse failures and network errors show an error dialog with code 321 instead of
 * a callback.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestXml;
import com.norvalia.model.SessionData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRequest {

    BasePage basePage;
    Context context;
    static String innerRequest;
    String requestBody;
    static String statusCode;
    static String methodName;
    static String newsId;
    static String newsText;
    StringBuilder newsBuilder;
    Object stMsg;
    com.norvalia.callback.StringResultCallback listener;
    /**
     * Static: replaced on each load and filled with the same texts that go into the builder, so
     * readers see the last reply handled by any instance.
     */
    public static ArrayList<String> newsList = null;
    static String responseText = "";

    public NewsRequest(Context c, com.norvalia.callback.StringResultCallback listener) {
        this.context = c;
        this.listener = listener;
    }

    protected void sendRequest() {
        innerRequest = RequestXml.news();
        // methodName is set by load and becomes the second argument to buildSoapRequest.
        requestBody = BasePage.buildSoapRequest(innerRequest, methodName);

        try {
            String ROOTURL = com.norvalia.model.AppConfig.getBaseUrl() + "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, ROOTURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String _response) {
                            // Cancels other queued News_Req requests, so overlapping loads deliver
                            // only one reply.
                            AppController.getInstance().getRequestQueue().cancelAll("News_Req");
                            responseText = _response;
                            // A null or empty reply only dismisses the progress dialog; the
                            // callback is not called.
                            if (responseText == null || responseText.isEmpty()) {
                                BasePage.dismissProgress();
                            } else {
                                try {
                                    // The JSON payload is wrapped in the SOAP envelope
                                    JSONObject root = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));

                                    JSONObject jsonObject = root.getJSONObject("MRRESP");
                                    statusCode = jsonObject.getString("STCODE");
                                    SessionData.setStatusCode(statusCode);
                                    stMsg = jsonObject.get("STMSG");

                                    // An array of rows is read whatever STCODE says; only the
                                    // single-object form is gated on status 0.
                                    if (stMsg instanceof JSONArray) {
                                        JSONArray rowArray = jsonObject.getJSONArray("STMSG");

                                        for (int k = 0; k < rowArray.length(); k++) {
                                            JSONObject c = rowArray.getJSONObject(k);
                                            // Both NEWSID and NEWS must be present. getString
                                            // throws otherwise, and the reply ends in the error
                                            // dialog.
                                            newsId = c.getString("NEWSID");
                                            newsText = c.getString("NEWS");

                                            // Example: rows with NEWS "A" and "B" build "A..B..",
                                            // which is the string handed to the callback.
                                            newsBuilder.append(newsText);
                                            newsBuilder.append("..");

                                            newsList.add(newsText);
                                        }
                                    } else if (stMsg instanceof JSONObject) {
                                        if (statusCode.equals("0")) {
                                            JSONObject c = jsonObject.getJSONObject("STMSG");
                                            newsId = c.getString("NEWSID");
                                            newsText = c.getString("NEWS");

                                            newsBuilder.append(newsText);
                                            newsBuilder.append("..");

                                            newsList.add(newsText);
                                        }
                                    } else {
                                        // An STMSG that is neither an array nor an object is
                                        // stored as the status message, and the callback still
                                        // runs with the fresh, empty builder.
                                        SessionData.setStatusMessage(jsonObject.getString("STMSG"));

                                    }

                                    // Also runs when the object branch was skipped on a non-zero
                                    // status, again with an empty string.
                                    listener.onResult(newsBuilder.toString());

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    BasePage.dismissProgress();
                                    // Code 321 marks failures from this request in the dialog and
                                    // in the logs.
                                    BasePage.showErrorDialog(context, "321" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("321", "Error: " + error.getMessage());
                            com.crashlytics.android.Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // basePage comes from load, as newsBuilder does, so the listeners
                            // depend on load having run before the request was sent.
                            String error_string = basePage.getVolleyErrorMessage(context, "321", error);

                            BasePage.showErrorDialog(context, error_string, R.drawable.error);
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.loaderTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The same tag the response listener cancels by; setup errors caught below are only
            // logged.
            AppController.getInstance().addToRequestQueue(stringRequest, "News_Req");
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }

    }

    /**
     * Each call starts a fresh builder and list, so the callback never sees text from an earlier
     * reply. methodName is static, and sendRequest reads it at once.
     */
    public void load(String _methodName) {
        methodName = _methodName;
        basePage = new BasePage();
        newsBuilder = new StringBuilder();
        newsList = new ArrayList<>();
        sendRequest();
    }
}
