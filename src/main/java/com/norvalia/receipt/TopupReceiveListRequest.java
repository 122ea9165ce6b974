/*
 * Sends GetTopupReceiveList for a date range and a status filter, and turns a successful reply
 * into TopupEntry rows. The rows are stored in the static topupReceiveList before the callback
 * runs.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.interfaces.TopupReceiveListCallback;
import com.norvalia.model.TopupEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own top-up requests between two dates and what became of them
 * (GetTopupReceiveList). Each STMSG row is read with the seven keys given and WTN (wallet name)
 * and REM (remarks); topupReceiveList keeps the rows of the last reply for TopupReceiveListReport.
 */
public class TopupReceiveListRequest extends SoapLoader {

    TopupReceiveListCallback listener;
    String fromDate, toDate;
    /**
     * Written as a number inside STATUS, for example -1 becomes "<STATUS>-1</STATUS>".
     */
    int status;
    String orderDateKey, orderAmountKey, paymentModeKey, topupDateKey, topupAmountKey, topupByKey, statusKey;
    public static ArrayList<TopupEntry> topupReceiveList = new ArrayList<>();

    /**
     * status: -1 all, 0 pending, 1 accepted, 9 rejected.
     */
    public TopupReceiveListRequest(Context c, TopupReceiveListCallback listener, String fromDate, String toDate, int status,
                                   String orderDateKey, String orderAmountKey, String paymentModeKey, String topupDateKey,
                                   String topupAmountKey, String topupByKey, String statusKey) {
        super(c, "271", "TRcvList_Req");
        this.listener = listener;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.status = status;
        this.orderDateKey = orderDateKey;
        this.orderAmountKey = orderAmountKey;
        this.paymentModeKey = paymentModeKey;
        this.topupDateKey = topupDateKey;
        this.topupAmountKey = topupAmountKey;
        this.topupByKey = topupByKey;
        this.statusKey = statusKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // The dates are trimmed. No member filter is sent, because the list covers the user's own
        // requests.
        return RequestXml.head("GTRCL") + "<FDT>" + fromDate.trim() + "</FDT><TDT>" + toDate.trim() + "</TDT><STATUS>" + status
                + "</STATUS></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<TopupEntry> entries = new ArrayList<>();
        // Any STCODE other than "0" hands the callback an empty list and clears the static list.
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                TopupEntry item = new TopupEntry();
                item.setOrderDate(c.getString(orderDateKey));
                item.setOrderAmount(c.getString(orderAmountKey));
                item.setPaymentMethod(c.getString(paymentModeKey));
                item.setTopupDate(c.getString(topupDateKey));
                item.setTopupAmount(c.getString(topupAmountKey));
                // topupByKey and statusKey are required like the other five keys: one missing key
                // in any row throws and ends in the error dialog. WTN and REM fall back to "".
                item.setTopupBy(c.getString(topupByKey));
                item.setStatus(c.getString(statusKey));
                item.setWalletName(c.optString("WTN"));
                item.setRemarks(c.optString("REM"));
                entries.add(item);
            }
        }
        // Set before the callback, so a listener that reads topupReceiveList sees these rows.
        topupReceiveList = entries;
        listener.onResult(entries);
    }

    public void load(String method) {
        send(method);
    }
}
