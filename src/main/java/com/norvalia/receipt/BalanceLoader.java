/*
 * Sends one balance-returning request and hands the reply's balance to the caller. The constructor
 * fixes every request field, and buildRequest turns the method name into the request type and
 * wraps those fields in the MRREQ. onReply then copies whatever values arrived into UserSession
 * before calling the listener. The key names come from the caller rather than being fixed, so each
 * caller chooses which reply fields count as balance and discount.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request that answers with the user's new balance: GetBalance, and the wallet payments
 * MobileRecharge, PostPaidBillPay, TopupTransfer and RedeemDiscount. A "0" reply stores the
 * values under balanceKey and discountKey (and OS, DMRBAL when sent) in UserSession; the callback
 * gets the balance, or "" when none came.
 */
public class BalanceLoader extends SoapLoader {

    StringResultCallback listener;
    String number;
    double amount;
    int wallet;
    String type;
    String operatorCode;
    String balanceKey;
    String discountKey;

    /**
     * number is the customer number or member code, type the recharge type or voucher flag,
     * operatorCode the operator's code; GetBalance passes "", 0.0, 0, "", "". flag "TRUE" shows the
     * progress dialog until the reply.
     */
    public BalanceLoader(Context c, StringResultCallback listener, String number, double amount, int wallet, String type,
                         String operatorCode, String balanceKey, String discountKey, String flag) {
        super(c, "131", "Balance_Req");
        this.listener = listener;
        this.number = number;
        this.amount = amount;
        this.wallet = wallet;
        this.type = type;
        this.operatorCode = operatorCode;
        this.balanceKey = balanceKey;
        this.discountKey = discountKey;
        // Compared ignoring case, so "true" also shows progress; null or any other value leaves it
        // off.
        this.showProgress = "TRUE".equalsIgnoreCase(flag);
    }

    @Override
    protected String buildRequest(String method) {
        String reqType;
        // Known methods map to short request types, e.g. MobileRecharge becomes MR; any other name
        // is sent as the type unchanged.
        switch (method) {
            case "GetBalance":
                reqType = "GB";
                break;
            case "MobileRecharge":
                reqType = "MR";
                break;
            case "PostPaidBillPay":
                reqType = "PBP";
                break;
            case "TopupTransfer":
                reqType = "TT";
                break;
            case "RedeemDiscount":
                reqType = "RD";
                break;
            default:
                reqType = method;
        }
        // amount is written in Java's double form, e.g. 50 becomes 50.0, and GetBalance's 0.0
        // gives <AMT>0.0</AMT>.
        return RequestXml.head(reqType) + "<NUMBER>" + number + "</NUMBER><AMT>" + amount + "</AMT><WT>" + wallet
                + "</WT><TYPE>" + type + "</TYPE><OPCODE>" + operatorCode + "</OPCODE></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        // Stays "" when the status is not "0" or the balance key is absent, and that is what the
        // callback then receives.
        String balance = "";
        if (statusCode.equals("0")) {
            // Each value is checked with has first, so a missing key is skipped instead of
            // throwing; only values that are present overwrite UserSession.
            if (mrResp.has(balanceKey)) {
                balance = mrResp.getString(balanceKey);
                UserSession.setBalance(balance);
            }
            if (mrResp.has(discountKey)) {
                UserSession.setDiscount(mrResp.getString(discountKey));
            }
            if (mrResp.has("OS")) {
                UserSession.setOutstanding(mrResp.getString("OS"));
            }
            if (mrResp.has("DMRBAL")) {
                UserSession.setDmrBalance(mrResp.getString("DMRBAL"));
            }
        }
        listener.onResult(balance);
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
