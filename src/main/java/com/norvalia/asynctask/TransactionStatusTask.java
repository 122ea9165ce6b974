/*
 * Sends a TRNSTATUS lookup with the trimmed transaction number and customer number, then turns a
 * successful reply into TransactionReportItem objects using the field names the caller supplied.
 * The parsed list is stored in the static transactionList and also given to the callback, so
 * screens opened later can read it without a new request.
 */
package com.norvalia.asynctask;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestXml;
import com.norvalia.interfaces.TransactionStatusCallback;
import com.norvalia.model.TransactionReportItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.SoapLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up transactions by transaction number or customer mobile (GetTransactionStatus). Each
 * STMSG row is read with the nine keys given; transactionList keeps the rows of the last reply
 * for TransactionStatusReport. Any other STCODE shows STMSG.
 */
public class TransactionStatusTask extends SoapLoader {

    TransactionStatusCallback listener;
    String trnNo, customerMobile;
    String trnNoKey, trnDateKey, mobileKey, amountKey, statusKey, serviceNameKey, serviceIdKey, serviceTypeKey, operatorIdKey;
    /**
     * Static, so it outlives this task and is shared by every instance. It is replaced as a whole,
     * never appended to.
     */
    public static ArrayList<TransactionReportItem> transactionList = new ArrayList<>();

    public TransactionStatusTask(Context c, TransactionStatusCallback listener, String trnNo, String customerMobile, String trnNoKey,
                                 String trnDateKey, String mobileKey, String amountKey, String statusKey, String serviceNameKey,
                                 String serviceIdKey, String serviceTypeKey, String operatorIdKey) {
        super(c, "361", "TStatus_Req");
        this.listener = listener;
        this.trnNo = trnNo;
        this.customerMobile = customerMobile;
        this.trnNoKey = trnNoKey;
        this.trnDateKey = trnDateKey;
        this.mobileKey = mobileKey;
        this.amountKey = amountKey;
        this.statusKey = statusKey;
        this.serviceNameKey = serviceNameKey;
        this.serviceIdKey = serviceIdKey;
        this.serviceTypeKey = serviceTypeKey;
        this.operatorIdKey = operatorIdKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // Both values are trimmed, so spaces typed around the number do not reach the server.
        return RequestXml.head("TRNSTATUS") + "<TRNNO>" + trnNo.trim() + "</TRNNO><CUSTNO>" + customerMobile.trim() + "</CUSTNO></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        // Created before the status check so the callback always gets a list, which is empty when
        // the status code is not 0.
        ArrayList<TransactionReportItem> items = new ArrayList<>();
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                TransactionReportItem item = new TransactionReportItem();
                // getString throws JSONException when a key is absent, so a row missing any of the
                // nine fields stops parsing and leaves onReply before the callback runs.
                item.setTrnNo(c.getString(trnNoKey));
                item.setTrnDate(c.getString(trnDateKey));
                item.setCustomerMobile(c.getString(mobileKey));
                item.setAmount(c.getString(amountKey));
                item.setStatusText(c.getString(statusKey));
                item.setServiceName(c.getString(serviceNameKey));
                item.setServiceId(c.getString(serviceIdKey));
                item.setServiceType(c.getString(serviceTypeKey));
                item.setOperatorId(c.getString(operatorIdKey));
                items.add(item);
            }
            // Only a status code of 0 replaces the stored list. On any other code the previous
            // reply's rows stay in transactionList while the callback gets an empty list.
            transactionList = items;
        } else {
            BasePage.showErrorDialog(context, UserSession.getStatusMessage(), R.drawable.error);
        }
        listener.onResult(items);
    }

    public void sendRequest(String method) {
        send(method);
    }
}
