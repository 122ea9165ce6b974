/*
 * load shows a progress dialog and gives saleList a new list, then sendRequest empties
 * TABLE_SALE_REPORT and posts a SOAP envelope built from memberCode and wallet, tagged MO_Req. The
 * JSON embedded in the reply sets the status in SessionData. On status 0 the code reads TOTALOS
 * and the rows under STMSG, maps each row to a SaleReportItem and writes the rows to the cache.
 * Every parsed reply dismisses the progress dialog and reaches the SaleReportCallback with
 * saleList. Parse failures and network errors show an error dialog with code 331.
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

/**
 * Fetches the sale report for one member, caches it in TABLE_SALE_REPORT and sums OTHERSALE across
 * rows into totalOtherSale. saleList, totalValue and totalOtherSale are static, so readers see the
 * values from the last reply handled by any instance.
 */
public class SaleReportRequest {

    Object stMsg;
    BasePage basePage;
    private Context context;
    private String requestBody;
    /**
     * Static, so the values set by one instance's load or constructor are seen by every instance.
     */
    private static String methodName, innerRequest, statusCode;
    /**
     * Set from TOTALOS only on status 0; any other reply leaves the previous value in place.
     */
    public static String totalValue;
    private static String memberCode;
    /**
     * Key names from the constructor; they are static, like the row values below, so the newest
     * instance's keys apply to all instances.
     */
    private static String memberIdKey, memberCodeKey, firmNameKey, refillKey, receivedKey, debitKey, outstandingKey;
    /**
     * Name of the top-level total field that is read into totalValue.
     */
    private String totalKeyText = "TOTALOS";
    /**
     * Scratch values for the row being parsed; after a reply they hold its last row.
     */
    private static String memberIdValue, memberCodeValue, firmNameValue, refillValue, balanceValue, receivedValue, debitValue, outstandingValue;
    /**
     * A fixed key rather than a constructor argument; every row must carry BAL.
     */
    private static String balanceKeyName = "BAL";
    private com.norvalia.model.SaleReportItem currentItem;
    DbHelper helper;
    com.norvalia.callbacks.SaleReportCallback listener;
    public static ArrayList<com.norvalia.model.SaleReportItem> saleList = null;
    private static String response = "";
    /**
     * Passed together with memberCode into RequestXml.saleReport.
     */
    private int wallet;
    JSONObject mrResp;
    JSONObject root;
    public static double totalOtherSale;
    /**
     * Set when any row of the current reply had OTHERSALE; it decides whether totalOtherSale is
     * zeroed before the callback.
     */
    boolean hasOtherSale = false;

    /**
     * memberCode and wallet go into the request. The seven keys name per-row fields. The fixed
     * fields BAL, BALANCE, DMRBAL and MOBILE are also read from every row, so any of them missing
     * fails the whole reply.
     */
    public SaleReportRequest(Context c, com.norvalia.callbacks.SaleReportCallback listener, String memberCode, int wallet, String memberIdKey, String memberCodeKey, String firmNameKey, String refillKey, String receivedKey, String debitKey, String outstandingKey) {
        this.context = c;
        this.memberIdKey = memberIdKey;
        this.memberCodeKey = memberCodeKey;
        this.firmNameKey = firmNameKey;
        this.refillKey = refillKey;
        this.receivedKey = receivedKey;
        this.debitKey = debitKey;
        this.outstandingKey = outstandingKey;
        this.listener = listener;
        this.memberCode = memberCode;
        this.wallet = wallet;
    }

    protected void sendRequest() {
        // The cache is emptied before the request goes out, so TABLE_SALE_REPORT holds no rows
        // while the request is in flight, and it stays empty after a failed, non-zero or row-less
        // reply.
        helper.clearTable(DbHelper.TABLE_SALE_REPORT);
        innerRequest = RequestXml.saleReport(memberCode, wallet);
        requestBody = BasePage.buildSoapRequest(innerRequest, methodName);

        try {
            String ROOTURL = com.norvalia.model.AppConfig.getBaseUrl() + "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, ROOTURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String _response) {
                            // The raw reply is logged in full under tag 331.
                            Log.d("331", _response);
                            // Cancels other queued MO_Req requests, so overlapping loads are
                            // handled once.
                            AppController.getInstance().getRequestQueue().cancelAll("MO_Req");
                            response = _response;
                            // A null or empty reply only dismisses the progress dialog opened in
                            // load, without a callback.
                            if (response == null || response.isEmpty()) {
                                BasePage.dismissProgress();
                            } else {
                                try {
                                    // The JSON payload is wrapped in the SOAP envelope
                                    root = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + root);
                                    mrResp = root.getJSONObject("MRRESP");
                                    statusCode = mrResp.getString("STCODE");
                                    SessionData.setStatusCode(statusCode);
                                    // Only the code "0" reads rows; every other code goes to the
                                    // status-message branch and leaves saleList empty.
                                    if (statusCode.equalsIgnoreCase("0")) {
                                        // TOTALOS must be present on status 0; getString throws
                                        // otherwise, and no rows are read.
                                        totalValue = mrResp.getString(totalKeyText);
                                        // A string STMSG on status 0 matches neither branch below,
                                        // so no rows are added and the cache is not written.
                                        stMsg = mrResp.get("STMSG");
                                        if (stMsg instanceof JSONArray) {
                                            // The array branch resets the total and adds each row
                                            // to it.
                                            totalOtherSale = 0.0;
                                            hasOtherSale = false;
                                            JSONArray rowArray = mrResp.getJSONArray("STMSG");
                                            for (int k = 0; k < rowArray.length(); k++) {
                                                JSONObject c = rowArray.getJSONObject(k);
                                                // Each of the seven keys, and BAL, must be present.
                                                // One missing key throws and sends the whole reply
                                                // to the error dialog, and the table stays as
                                                // sendRequest left it.
                                                memberIdValue = c.getString(memberIdKey);
                                                memberCodeValue = c.getString(memberCodeKey);
                                                firmNameValue = c.getString(firmNameKey);
                                                refillValue = c.getString(refillKey);
                                                receivedValue = c.getString(receivedKey);
                                                debitValue = c.getString(debitKey);
                                                outstandingValue = c.getString(outstandingKey);
                                                balanceValue = c.getString(balanceKeyName);

                                                currentItem = new com.norvalia.model.SaleReportItem();
                                                currentItem.setMemberId(memberIdValue);
                                                currentItem.setMemberCode(memberCodeValue);
                                                currentItem.setFirmName(firmNameValue);
                                                currentItem.setRefill(refillValue);
                                                currentItem.setReceived(receivedValue);
                                                currentItem.setDebit(debitValue);
                                                currentItem.setOutstanding(outstandingValue);

                                                // Example: OTHERSALE values "120.50" and "30" on two
                                                // rows, with none on a third, give totalOtherSale
                                                // 150.5 and "NA" on the third item. A non-numeric
                                                // value makes parseDouble throw
                                                // NumberFormatException, which is caught below.
                                                if (c.has("OTHERSALE")) {
                                                    currentItem.setOtherSale(c.getString("OTHERSALE"));
                                                    totalOtherSale =totalOtherSale + Double.parseDouble(c.getString("OTHERSALE"));
                                                    hasOtherSale = true;
                                                } else {
                                                    currentItem.setOtherSale("NA");
                                                }

                                                currentItem.setBal(balanceValue);
                                                currentItem.setMainBalance(c.getString("BALANCE"));
                                                currentItem.setDmrBal(c.getString("DMRBAL"));
                                                currentItem.setMobile(c.getString("MOBILE"));

                                                saleList.add(currentItem);
                                            }
                                        } else if (stMsg instanceof JSONObject) {

                                            // A single row arrives as an object instead of a
                                            // one-element array and is mapped the same way as one
                                            // pass of the loop.
                                            JSONObject c = mrResp.getJSONObject("STMSG");
                                            memberIdValue = c.getString(memberIdKey);
                                            memberCodeValue = c.getString(memberCodeKey);
                                            firmNameValue = c.getString(firmNameKey);
                                            refillValue = c.getString(refillKey);
                                            receivedValue = c.getString(receivedKey);
                                            debitValue = c.getString(debitKey);
                                            outstandingValue = c.getString(outstandingKey);
                                            balanceValue = c.getString(balanceKeyName);

                                            currentItem = new com.norvalia.model.SaleReportItem();
                                            currentItem.setMemberId(memberIdValue);
                                            currentItem.setMemberCode(memberCodeValue);
                                            currentItem.setFirmName(firmNameValue);
                                            currentItem.setRefill(refillValue);
                                            currentItem.setReceived(receivedValue);
                                            currentItem.setDebit(debitValue);
                                            currentItem.setOutstanding(outstandingValue);

                                            // A single-row reply's OTHERSALE is the whole total.
                                            if (c.has("OTHERSALE")) {
                                                currentItem.setOtherSale(c.getString("OTHERSALE"));
                                                totalOtherSale = Double.parseDouble(c.getString("OTHERSALE"));
                                                hasOtherSale = true;
                                            } else {
                                                currentItem.setOtherSale("NA");
                                            }

                                            currentItem.setBal(balanceValue);
                                            currentItem.setMainBalance(c.getString("BALANCE"));
                                            currentItem.setDmrBal(c.getString("DMRBAL"));
                                            currentItem.setMobile(c.getString("MOBILE"));

                                            saleList.add(currentItem);
                                        }

                                        // Rows are written only after parsing finished without an
                                        // exception, so a bad row never leaves a partial report in
                                        // the table.
                                        if (saleList.size() > 0) {
                                            // Cleared again just before the insert, so the table
                                            // holds only this reply's rows even if something was
                                            // written after sendRequest cleared it.
                                            helper.clearTable(DbHelper.TABLE_SALE_REPORT);
                                            helper.insertSaleReport(DbHelper.TABLE_SALE_REPORT, saleList);
                                        }

                                    } else {
                                        // On a non-zero status STMSG is kept as text in
                                        // SessionData, and the callback still follows with an
                                        // empty list.
                                        SessionData.setStatusMessage(mrResp.getString("STMSG"));
                                    }
                                    // Dismissed before the callback on every parsed reply,
                                    // including one with a non-zero status.
                                    BasePage.dismissProgress();
                                    // If no row carried OTHERSALE, the static total is forced to 0
                                    // so a sum from an earlier request is not shown.
                                    if (!hasOtherSale) {
                                        totalOtherSale = 0.0;
                                    }
                                    // saleList is the static list, so the callback receives the
                                    // same object that readers of SaleReportRequest.saleList see.
                                    listener.onResult(saleList);

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "331" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                } catch (Exception ex) {
                                    com.crashlytics.android.Crashlytics.logException(ex);
                                    ex.printStackTrace();
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "331" + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("331", "Error: " + error.getMessage());
                            com.crashlytics.android.Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // basePage comes from load and turns the Volley error into the dialog
                            // text with code 331.
                            String error_string = basePage.getVolleyErrorMessage(context, "331", error);

                            BasePage.showErrorDialog(context, error_string, R.drawable.error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    // The SOAP 1.2 media type for the XML envelope.
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }
            };
            // The timeout comes from AppStrings.loaderTimeout. With Volley's default retries a
            // timed-out POST may be sent again, and the table has already been cleared by then.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.loaderTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Tag matched by the cancelAll in the response listener.
            AppController.getInstance().addToRequestQueue(stringRequest, "MO_Req");
        } catch (Exception e) {
            // Setup failures are only logged, with no dismissProgress call and no callback.
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);

        }

    }

    /**
     * _methodName becomes the second argument to buildSoapRequest. load must run first because
     * sendRequest uses helper at once. The progress dialog shown here is dismissed by any reply
     * or error.
     */
    public void load(String _methodName) {
        methodName = _methodName;
        helper = new DbHelper(context);
        basePage = new BasePage();
        // A fresh static list on each load, so the results of earlier loads are not carried over.
        saleList = new ArrayList<>();
        saleList.clear();

        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
