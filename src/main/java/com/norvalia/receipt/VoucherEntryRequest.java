/*
 * Sends one MemberVoucherEntry request built from the form values and passes the returned STCODE
 * to the callback. The callback decides success from the code, and it reads the message that
 * handleResponse has already stored in UserSession.
 */
package com.norvalia.receipt;

import android.content.Context;
import android.text.TextUtils;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;

import org.json.JSONObject;

/**
 * Records a payment voucher of a member (MemberVoucherEntry). The callback gets STCODE once
 * UserSession holds the status code and message.
 */
public class VoucherEntryRequest extends SoapLoader {

    StringResultCallback listener;
    String memberCode, refNo, amount, voucherDate, remarks, wallet, paymentModeId, bankId;

    /**
     * voucherDate is d/M/yyyy, wallet 1 or 2, paymentModeId the ID of the payment mode.
     */
    public VoucherEntryRequest(Context c, StringResultCallback listener, String memberCode, String refNo, String amount,
                               String voucherDate, String remarks, String wallet, String paymentModeId, String bankId) {
        super(c, "281", "VEntry_Req");
        this.listener = listener;
        this.memberCode = memberCode;
        this.refNo = refNo;
        this.amount = amount;
        this.voucherDate = voucherDate;
        this.remarks = remarks;
        this.wallet = wallet;
        this.paymentModeId = paymentModeId;
        this.bankId = bankId;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // refNo and remarks are free text, so they are HTML-encoded to keep the XML well formed;
        // for example "A&B" is sent as "A&amp;B". The other values go in as given, and only
        // voucherDate is trimmed.
        return RequestXml.head("MVE") + "<MEMBERCODE>" + memberCode + "</MEMBERCODE><REFNO>" + TextUtils.htmlEncode(refNo)
                + "</REFNO><AMT>" + amount + "</AMT><VDT>" + voucherDate.trim() + "</VDT><REM>" + TextUtils.htmlEncode(remarks)
                + "</REM><WT>" + wallet + "</WT><PMID>" + paymentModeId + "</PMID><BANKID>" + bankId + "</BANKID></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        // Runs for every STCODE, not just "0". The caller tells success from failure.
        listener.onResult(statusCode);
    }

    public void submit(String method) {
        send(method);
    }
}
