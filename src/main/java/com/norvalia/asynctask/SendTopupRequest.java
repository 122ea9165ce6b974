/*
 * Collects the top-up form values in the constructor, turns them into a TR request in
 * buildRequest, and hands the reply's status code to the caller's callback in onReply. Sending
 * goes through SoapLoader with a progress indicator, and sendRequest is the entry point.
 */
package com.norvalia.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.receipt.SoapLoader;

import org.json.JSONObject;

/**
 * Sends the user's top-up request to his parent or the admin, with the payment receipt image
 * when one was chosen. The callback gets STCODE once UserSession holds the status code and
 * message.
 */
public class SendTopupRequest extends SoapLoader {

    StringResultCallback listener;
    String paymentModeId, amount, bankId, remarks, walletType, requestTo, bankName, imageType, imageData, refNo;

    /**
     * requestTo is "1" for the parent and "2" for the admin; imageType is "jpg" or "png" and
     * imageData its Base64 text. imagePath and the last three values are not sent.
     */
    public SendTopupRequest(Context c, StringResultCallback listener, String paymentModeId, String amount, String bankId,
                            String remarks, String walletType, String requestTo, String bankName, String imagePath,
                            String imageType, String imageData, String refNo, String extra1, String extra2, String extra3) {
        super(c, "351", "TopupReq_Req");
        this.listener = listener;
        this.paymentModeId = paymentModeId;
        this.amount = amount;
        this.bankId = bankId;
        this.remarks = remarks;
        this.walletType = walletType;
        this.requestTo = requestTo;
        this.bankName = bankName;
        // both stay null until an image is picked
        this.imageType = imageType == null ? "" : imageType;
        this.imageData = imageData == null ? "" : imageData;
        this.refNo = refNo;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // Only the bank name, remarks and reference number pass through TextUtils.htmlEncode; for
        // example, remarks A&B are sent as A&amp;B. The ids, amount and codes are inserted as
        // given.
        return RequestXml.head("TR") + "<PMID>" + paymentModeId + "</PMID><AMT>" + amount + "</AMT><BANKID>" + bankId
                + "</BANKID><BANKNAME>" + TextUtils.htmlEncode(bankName) + "</BANKNAME><REM>" + TextUtils.htmlEncode(remarks)
                + "</REM><WT>" + walletType + "</WT><RTO>" + requestTo + "</RTO><REFNO>" + TextUtils.htmlEncode(refNo)
                + "</REFNO><IMGTYPE>" + imageType + "</IMGTYPE><IMG>" + imageData + "</IMG></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        // Only the status code is handed on; the reply object itself is not used here.
        listener.onResult(statusCode);
    }

    public void sendRequest(String method) {
        send(method);
    }
}
