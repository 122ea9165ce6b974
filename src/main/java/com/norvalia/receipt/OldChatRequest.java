/*
 * Downloads earlier chat messages, stores each one in the local TABLE_CHAT and returns them as
 * ChatItems to a ChatListCallback. The constructor takes the JSON key names for the sender name,
 * the mobile number and the message. load makes a fresh DbHelper, BasePage and chatList, then
 * sendRequest posts the envelope tagged oldChat_Req. When the reply arrives, its embedded JSON
 * sets the status code in SessionData, and each row is written to the database as it is parsed and
 * then added to the list. Parse failures and network errors show an error dialog with code 431.
 */
package com.norvalia.receipt;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.R;
import com.norvalia.RequestXml;
import com.norvalia.enums.ChatSender;
import com.norvalia.model.ChatItem;
import com.norvalia.model.SessionData;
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

public class OldChatRequest {

    private Context context;
    BasePage basePage;
    public static String innerRequest;
    public String requestBody;
    public static String responseText = "";
    public static String statusCode;
    /**
     * Scratch values for the row being parsed; being static, after a reply they hold its last row.
     */
    public static String nameValue, mobileValue, messageValue;
    /**
     * The key fields are static, so a newer instance's constructor changes the keys that every
     * instance reads.
     */
    public static String nameKey;
    public static String mobileKey;
    public static String messageKey;
    public static String methodName;
    JSONObject root;
    JSONObject mrResp;
    Object stMsg;
    ChatItem chatItem;
    DbHelper helper;
    /**
     * Static and replaced by each load, so readers see the list from the most recent load of any
     * instance.
     */
    public static ArrayList<ChatItem> chatList = null;
    com.norvalia.callbacks.ChatListCallback listener;

    public OldChatRequest(Context c, com.norvalia.callbacks.ChatListCallback listener, String nameKey, String mobileKey, String messageKey) {
        this.context = c;
        this.listener = listener;
        this.nameKey = nameKey;
        this.mobileKey = mobileKey;
        this.messageKey = messageKey;
    }

    protected void sendRequest() {
        innerRequest = RequestXml.oldChat();
        // methodName is set by load and becomes the second argument to buildSoapRequest.
        requestBody = BasePage.buildSoapRequest(innerRequest, methodName);

        try {
            String ROOTURL = com.norvalia.model.AppConfig.getBaseUrl() + "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, ROOTURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String _response) {
                            // The raw reply is logged in full under tag 431.
                            Log.d("431", _response);
                            // Cancels other queued oldChat_Req requests, so overlapping loads are
                            // handled once.
                            AppController.getInstance().getRequestQueue().cancelAll("oldChat_Req");
                            responseText = _response;
                            if (responseText == null || responseText.isEmpty()) {
                                BasePage.dismissProgress();
                            } else {
                                try {
                                    // The JSON payload is wrapped in the SOAP envelope
                                    root = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + root);
                                    mrResp = root.getJSONObject("MRRESP");
                                    statusCode = mrResp.getString("STCODE");
                                    SessionData.setStatusCode(statusCode);
                                    stMsg = mrResp.get("STMSG");

                                    // Array rows are read whatever STCODE says; only the
                                    // single-object form requires status 0.
                                    if (stMsg instanceof JSONArray) {
                                        JSONArray rowArray = mrResp.getJSONArray("STMSG");
                                        for (int k = 0; k < rowArray.length(); k++) {
                                            JSONObject c = rowArray.getJSONObject(k);
                                            // All three keys must be present. A missing one throws
                                            // and ends the reply in the error dialog, but rows
                                            // already inserted into TABLE_CHAT stay there.
                                            nameValue = c.getString(nameKey);
                                            mobileValue = c.getString(mobileKey);
                                            messageValue = c.getString(messageKey);

                                            // Each row is stored as sent by ChatSender.SELF under
                                            // the current member id from SessionData. Nothing here
                                            // clears the table, so a reply's rows are added to
                                            // whatever it already holds.
                                            helper.insertChat(DbHelper.TABLE_CHAT, SessionData.getMemberId(), ChatSender.SELF.toString(), mobileValue, messageValue);

                                            chatItem = new ChatItem();
                                            chatItem.setMobile(mobileValue);
                                            chatItem.setText(messageValue);

                                            chatList.add(chatItem);
                                        }
                                    } else if (stMsg instanceof JSONObject) {
                                        if (statusCode.equals("0")) {

                                            JSONObject c = mrResp.getJSONObject("STMSG");
                                            nameValue = c.getString(nameKey);
                                            mobileValue = c.getString(mobileKey);
                                            messageValue = c.getString(messageKey);

                                            helper.insertChat(DbHelper.TABLE_CHAT, SessionData.getMemberId(), ChatSender.SELF.toString(), mobileValue, messageValue);

                                            chatItem = new ChatItem();
                                            chatItem.setMobile(mobileValue);
                                            chatItem.setText(messageValue);

                                            chatList.add(chatItem);
                                        }
                                    } else {
                                        // When STMSG is neither an array nor an object it becomes
                                        // the status message, and chatList stays empty.
                                        SessionData.setStatusMessage(mrResp.getString("STMSG"));
                                    }
                                    // Called for every parsed reply, so the listener may get an
                                    // empty list; unlike the failure paths, this one does not call
                                    // dismissProgress.
                                    listener.onResult(chatList);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "431" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                } catch (Exception ex) {
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    ex.printStackTrace();
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "431" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("431", "Error: " + error.getMessage());
                            com.crashlytics.android.Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // basePage is set in load and builds the dialog text from the Volley
                            // error and code 431.
                            String error_string = basePage.getVolleyErrorMessage(context, "431", error);

                            BasePage.showErrorDialog(context, error_string, R.drawable.error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }
            };
            // The timeout comes from AppStrings.loaderTimeout with Volley's default retries, so a
            // timed-out POST may be sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.loaderTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Shares its tag with the cancelAll in the response listener; setup errors caught
            // below are only logged.
            AppController.getInstance().addToRequestQueue(stringRequest, "oldChat_Req");
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }

    }

    /**
     * Creates the helper, basePage and list that the listeners use, then sends at once; methodName
     * is static and is read immediately by sendRequest.
     */
    public void load(String _methodName) {
        methodName = _methodName;
        basePage = new BasePage();
        helper = new DbHelper(context);
        chatList = new ArrayList<>();
        sendRequest();
    }
}
