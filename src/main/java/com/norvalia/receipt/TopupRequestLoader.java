/*
 * Sends GetTopupRequestList (request type GTRL) with no parameters and turns a successful reply
 * into TopupRequestItem rows for the callback. The rows also go into the static topupRequests,
 * which is replaced on every reply and is shared by all instances.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.beans.TopupRequestItem;
import com.norvalia.callbacks.TopupRequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-up requests of the user's members that wait for his answer. Each STMSG row is read with
 * the twelve keys given; topupRequests keeps the rows of the last reply for TopupRequestList.
 */
public class TopupRequestLoader extends SoapLoader {

    TopupRequestCallback listener;
    String firmNameKey, orderIdKey, orderAmountKey, memberCodeKey, topupAmountKey, bankNameKey, paymentModeKey,
            discountPercentKey, discountAmountKey, orderDateKey, walletTypeKey, walletNameKey;
    /**
     * Holds only the latest reply. A non-zero STCODE sets it to an empty list.
     */
    public static ArrayList<TopupRequestItem> topupRequests = new ArrayList<>();

    public TopupRequestLoader(Context c, TopupRequestCallback listener, String firmNameKey, String orderIdKey, String orderAmountKey,
                              String memberCodeKey, String topupAmountKey, String bankNameKey, String paymentModeKey,
                              String discountPercentKey, String discountAmountKey, String orderDateKey, String walletTypeKey,
                              String walletNameKey) {
        super(c, "261", "TReqList_Req");
        this.listener = listener;
        this.firmNameKey = firmNameKey;
        this.orderIdKey = orderIdKey;
        this.orderAmountKey = orderAmountKey;
        this.memberCodeKey = memberCodeKey;
        this.topupAmountKey = topupAmountKey;
        this.bankNameKey = bankNameKey;
        this.paymentModeKey = paymentModeKey;
        this.discountPercentKey = discountPercentKey;
        this.discountAmountKey = discountAmountKey;
        this.orderDateKey = orderDateKey;
        this.walletTypeKey = walletTypeKey;
        this.walletNameKey = walletNameKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // Sends only the header and the closing tag. With no filter, the server always returns the
        // whole pending list.
        return RequestXml.head("GTRL") + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<TopupRequestItem> items = new ArrayList<>();
        // On a non-zero STCODE the loop is skipped and the callback gets an empty list.
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                TopupRequestItem item = new TopupRequestItem();
                // All twelve keys are read with getString, so every one is required. A single row
                // without any of them throws, the whole reply becomes the error dialog, and the
                // callback does not run.
                item.setFirmName(c.getString(firmNameKey));
                item.setOrderId(c.getString(orderIdKey));
                item.setOrderAmount(c.getString(orderAmountKey));
                item.setMemberCode(c.getString(memberCodeKey));
                item.setTopupAmount(c.getString(topupAmountKey));
                item.setBankName(c.getString(bankNameKey));
                item.setPaymentMode(c.getString(paymentModeKey));
                item.setDiscountPercent(c.getString(discountPercentKey));
                item.setDiscountAmount(c.getString(discountAmountKey));
                item.setOrderDate(c.getString(orderDateKey));
                item.setWalletType(c.getString(walletTypeKey));
                item.setWalletName(c.getString(walletNameKey));
                items.add(item);
            }
        }
        // Stored before the callback, so the callback sees the new list through the static field
        // too.
        topupRequests = items;
        listener.onResponse(items);
    }

    public void load(String method) {
        send(method);
    }
}
