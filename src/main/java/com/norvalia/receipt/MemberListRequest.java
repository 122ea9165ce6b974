/*
 * Fetches the member list from the SOAP service, turns each returned row into a MemberItem, caches
 * the rows in TABLE_MEMBER_LIST and hands the list to a MemberResultCallback. A caller builds the
 * request with the JSON key name for each field, then calls load. load prepares a fresh list,
 * DbHelper and BasePage, and sendRequest then queues a Volley POST tagged MList_Req. When the
 * reply arrives, the JSON inside the SOAP text is parsed and STCODE and STMSG go to SessionData.
 * Rows are read only when STCODE is "0". Parse failures and network errors end in an error dialog
 * carrying code 221 instead of a callback.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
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

public class MemberListRequest {

    /**
     * Holds STMSG as fetched, so its runtime type (JSONArray, JSONObject or anything else) decides
     * how the rows are read.
     */
    Object stMsg;
    BasePage basePage;
    private Context context;
    public static String innerRequest;
    public String requestBody;
    /**
     * The eight key fields are static, so constructing another instance replaces the key names
     * that every instance reads when its reply arrives.
     */
    public static String firmNameKey;
    public static String memberNameKey;
    public static String mobileNoKey;
    public static String commissionKey;
    public static String balanceKey;
    public static String memberIdKey;
    public static String memberCodeKey;
    public static String dmrBalanceKey;
    public com.norvalia.model.MemberItem currentItem;
    DbHelper helper;
    com.norvalia.callbacks.MemberResultCallback listener;
    /**
     * Static, so it holds the raw text of the most recent reply handled by any instance.
     */
    public static String response = "";
    JSONObject mrResp;
    JSONObject root;
    public static String methodName;
    /**
     * Scratch values for the row being parsed; after a reply they hold the last row's fields.
     */
    public static String firmNameValue, memberNameValue, mobileNoValue, commissionValue, balanceValue, memberIdValue, memberCodeValue, dmrBalanceValue;
    /**
     * Null until load runs; each load replaces it with an empty list, and rows are appended to it
     * during parsing.
     */
    public ArrayList<com.norvalia.model.MemberItem> items = null;

    /**
     * Only stores the context, callback and key names; nothing is sent until load is called.
     */
    public MemberListRequest(Context c, com.norvalia.callbacks.MemberResultCallback listener, String firmNameKey, String memberNameKey, String mobileNoKey, String commissionKey, String balanceKey, String memberIdKey, String memberCodeKey, String dmrBalanceKey) {
        this.context = c;
        this.firmNameKey = firmNameKey;
        this.memberNameKey = memberNameKey;
        this.mobileNoKey = mobileNoKey;
        this.commissionKey = commissionKey;
        this.balanceKey = balanceKey;
        this.memberIdKey = memberIdKey;
        this.memberCodeKey = memberCodeKey;
        this.dmrBalanceKey = dmrBalanceKey;
        this.listener = listener;
    }

    protected void sendRequest() {
        innerRequest = RequestXml.memberList();
        // methodName is set by load and becomes the second argument to buildSoapRequest.
        requestBody = BasePage.buildSoapRequest(innerRequest, methodName);

        try {
            // The endpoint is recomputed from AppConfig on each send, so a changed base URL takes
            // effect on the next load.
            String ROOTURL = com.norvalia.model.AppConfig.getBaseUrl() + "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, ROOTURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String _response) {
                            // Cancels every other request still queued under MList_Req, so when
                            // loads overlap the first reply to arrive is the one handled.
                            AppController.getInstance().getRequestQueue().cancelAll("MList_Req");
                            response = _response;
                            // A null or empty reply is dropped with no callback and no dialog. A
                            // progress dialog opened by the caller is dismissed.
                            if (response == null || response.isEmpty()) {
                                BasePage.dismissProgress();
                            } else {
                                try {
                                    // The JSON payload is wrapped in the SOAP envelope
                                    root = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    mrResp = root.getJSONObject("MRRESP");
                                    // STCODE reaches SessionData before any row is read, so it is
                                    // set even when parsing fails later.
                                    String statusCode = mrResp.getString("STCODE");
                                    SessionData.setStatusCode(statusCode);
                                    stMsg = mrResp.get("STMSG");
                                    // Only status 0 yields rows. An STMSG that is neither an array
                                    // nor an object adds nothing, and the callback then receives
                                    // an empty list.
                                    if (statusCode.equals("0")) {
                                        if (stMsg instanceof JSONArray) {
                                            JSONArray rowArray = mrResp.getJSONArray("STMSG");
                                            for (int k = 0; k < rowArray.length(); k++) {
                                                JSONObject c = rowArray.getJSONObject(k);

                                                // Every key must exist in each row. getString throws
                                                // on a missing key, which abandons the whole reply
                                                // before the cache or the callback is reached.
                                                firmNameValue = c.getString(firmNameKey);
                                                memberNameValue = c.getString(memberNameKey);
                                                mobileNoValue = c.getString(mobileNoKey);
                                                commissionValue = c.getString(commissionKey);
                                                balanceValue = c.getString(balanceKey);
                                                memberIdValue = c.getString(memberIdKey);
                                                memberCodeValue = c.getString(memberCodeKey);
                                                dmrBalanceValue = c.getString(dmrBalanceKey);

                                                currentItem = new com.norvalia.model.MemberItem();
                                                currentItem.setMemberId(memberIdValue);
                                                currentItem.setMemberCode(memberCodeValue);
                                                currentItem.setFirmName(firmNameValue);
                                                currentItem.setMemberName(memberNameValue);
                                                currentItem.setMobileNumber(mobileNoValue);
                                                currentItem.setCommission(commissionValue);
                                                currentItem.setBalance(balanceValue);
                                                currentItem.setDmrBalance(dmrBalanceValue);

                                                items.add(currentItem);
                                            }

                                        } else if (stMsg instanceof JSONObject) {
                                            // A single member arrives as an object instead of a
                                            // one-element array, and it is mapped exactly like one
                                            // pass of the loop above.
                                            JSONObject c = mrResp.getJSONObject("STMSG");

                                            firmNameValue = c.getString(firmNameKey);
                                            memberNameValue = c.getString(memberNameKey);
                                            mobileNoValue = c.getString(mobileNoKey);
                                            commissionValue = c.getString(commissionKey);
                                            balanceValue = c.getString(balanceKey);
                                            memberIdValue = c.getString(memberIdKey);
                                            memberCodeValue = c.getString(memberCodeKey);
                                            dmrBalanceValue = c.getString(dmrBalanceKey);

                                            currentItem = new com.norvalia.model.MemberItem();
                                            currentItem.setMemberId(memberIdValue);
                                            currentItem.setMemberCode(memberCodeValue);
                                            currentItem.setFirmName(firmNameValue);
                                            currentItem.setMemberName(memberNameValue);
                                            currentItem.setMobileNumber(mobileNoValue);
                                            currentItem.setCommission(commissionValue);
                                            currentItem.setBalance(balanceValue);
                                            currentItem.setDmrBalance(dmrBalanceValue);

                                            items.add(currentItem);

                                        }
                                    } else {
                                        // On a non-zero status STMSG is kept as text in
                                        // SessionData, and items stays empty.
                                        SessionData.setStatusMessage(mrResp.getString("STMSG"));
                                    }

                                    // The cache is replaced only when rows were parsed, so an
                                    // error status or an empty result leaves the stored member
                                    // list as it was. Clearing first keeps earlier rows from
                                    // piling up.
                                    if (items.size() > 0) {
                                        helper.clearTable(DbHelper.TABLE_MEMBER_LIST);
                                        helper.insertMemberList(DbHelper.TABLE_MEMBER_LIST, items);
                                    }

                                    // Fires for every parsed reply, including a non-zero status
                                    // with an empty list; the status code set in SessionData tells
                                    // those cases apart.
                                    listener.onResult(items);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    BasePage.dismissProgress();
                                    // Parse failures show code 221 with the generic error text,
                                    // and no callback follows.
                                    BasePage.showErrorDialog(context, "221" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("221", "Error: " + error.getMessage());
                            com.crashlytics.android.Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // Uses the BasePage created in load to build the dialog text from the
                            // Volley error and code 221.
                            String error_string = basePage.getVolleyErrorMessage(context, "221", error);

                            BasePage.showErrorDialog(context, error_string, R.drawable.error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    // application/soap+xml is the SOAP 1.2 media type, matching the envelope in
                    // requestBody.
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    // String.getBytes() encodes with the platform default charset, which is UTF-8
                    // on Android.
                    return requestBody.getBytes();
                }
            };
            // The timeout comes from AppStrings.loaderTimeout, with Volley's default retry count
            // and backoff multiplier, so a timed-out POST may be sent again with the same body.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.loaderTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // This tag is the one the response listener cancels by.
            AppController.getInstance().addToRequestQueue(stringRequest, "MList_Req");
        } catch (Exception e) {
            // Exceptions while building or queuing the request are only logged; no dialog or
            // callback follows.
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);

        }

    }

    /**
     * Gives each call a fresh list, helper and BasePage, then sends the request with _methodName
     * placed into the envelope.
     */
    public void load(String _methodName) {
        methodName = _methodName;
        helper = new DbHelper(context);
        basePage = new BasePage();
        items = new ArrayList<>();
        currentItem = new com.norvalia.model.MemberItem();
        sendRequest();
    }
}
