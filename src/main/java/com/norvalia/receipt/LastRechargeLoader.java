/*
 * Fetches the last recharges and maps each reply row to a LastRechargeItem through ten key names
 * chosen by the caller. onReply builds a fresh list, publishes it in the static resultList and
 * then passes the same list to the listener, so both see identical contents. resultList is shared
 * by every instance and holds only the latest reply.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.model.LastRechargeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's last recharges (the LASTRECH request Prepaid sends too). Each STMSG row is read with
 * the ten keys given; resultList keeps the rows of the last reply for LastRecharge and
 * LastRechargeDialog.
 */
public class LastRechargeLoader extends SoapLoader {

    LastRechargeCallback listener;
    String trnNoKey, serviceNameKey, customerNoKey, amountKey, statusKey, trnDateKey, operatorIdKey, statusMessageKey,
            serviceIdKey, serviceTypeKey;
    /**
     * Static, and replaced rather than appended to on each reply; a failed reply also replaces it,
     * with an empty list.
     */
    public static ArrayList<LastRechargeItem> resultList = new ArrayList<>();

    public LastRechargeLoader(Context c, LastRechargeCallback listener, String trnNoKey, String serviceNameKey, String customerNoKey,
                              String amountKey, String statusKey, String trnDateKey, String operatorIdKey, String statusMessageKey,
                              String serviceIdKey, String serviceTypeKey) {
        super(c, "181", "LastRch_Req");
        this.listener = listener;
        this.trnNoKey = trnNoKey;
        this.serviceNameKey = serviceNameKey;
        this.customerNoKey = customerNoKey;
        this.amountKey = amountKey;
        this.statusKey = statusKey;
        this.trnDateKey = trnDateKey;
        this.operatorIdKey = operatorIdKey;
        this.statusMessageKey = statusMessageKey;
        this.serviceIdKey = serviceIdKey;
        this.serviceTypeKey = serviceTypeKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        return RequestXml.head("LASTRECH") + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<LastRechargeItem> items = new ArrayList<>();
        if (statusCode.equals("0")) {
            // All ten keys must be present in every row. getString throws JSONException on the
            // first missing one, and resultList is then left as it was.
            for (JSONObject c : rows(mrResp)) {
                LastRechargeItem item = new LastRechargeItem();
                item.setTransactionNo(c.getString(trnNoKey));
                item.setServiceName(c.getString(serviceNameKey));
                item.setCustomerNo(c.getString(customerNoKey));
                item.setAmount(c.getString(amountKey));
                item.setStatus(c.getString(statusKey));
                item.setTransactionDate(c.getString(trnDateKey));
                item.setOperatorId(c.getString(operatorIdKey));
                // The value under statusMessageKey fills statusText, not a separate message field.
                item.setStatusText(c.getString(statusMessageKey));
                item.setServiceId(c.getString(serviceIdKey));
                item.setServiceType(c.getString(serviceTypeKey));
                items.add(item);
            }
        }
        // Assigned before the listener runs, so code reached from the callback already reads the
        // new rows.
        resultList = items;
        listener.onLastRecharge(items);
    }

    public void load(String method) {
        send(method);
    }

    /**
     * Same as load; both only call send.
     */
    public void sendRequest(String method) {
        send(method);
    }
}
