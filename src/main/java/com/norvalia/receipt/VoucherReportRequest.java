/*
 * Sends the VREP request for a member, a wallet type and a date range, and turns a successful
 * reply into VoucherItem rows for the listener. The three totals go into statics shared by every
 * instance. Unlike the other loaders here, it keeps no static copy of the rows.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.listeners.VouchersListener;
import com.norvalia.model.VoucherItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment vouchers of the user's members between two dates (the VREP request of
 * VoucherReportsInput), optionally of one member. Each STMSG row is read with the seven keys
 * given; MRRESP's TOTALAMT, CASHAMT and BANKAMT give the totals shown above the list.
 */
public class VoucherReportRequest extends SoapLoader {

    VouchersListener listener;
    String fromDate, toDate, memberCode;
    int walletType;
    String voucherNoKey, memberCodeKey, firmNameKey, voucherDateKey, refNoKey, amountKey, remarksKey;
    /**
     * Each total starts at "0" and changes only on a successful reply, so a failed query leaves
     * the previous totals in place.
     */
    public static String totalVoucherAmount = "0";
    public static String cashTotal = "0";
    public static String bankTotal = "0";

    public VoucherReportRequest(Context c, String fromDate, String toDate, VouchersListener listener, String memberCode, int walletType,
                                String voucherNoKey, String memberCodeKey, String firmNameKey, String voucherDateKey, String refNoKey,
                                String amountKey, String remarksKey) {
        super(c, "291", "VReport_Req");
        this.listener = listener;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.memberCode = memberCode;
        this.walletType = walletType;
        this.voucherNoKey = voucherNoKey;
        this.memberCodeKey = memberCodeKey;
        this.firmNameKey = firmNameKey;
        this.voucherDateKey = voucherDateKey;
        this.refNoKey = refNoKey;
        this.amountKey = amountKey;
        this.remarksKey = remarksKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // walletType is an int and is written into WT as a number. memberCode is inserted as
        // given, and the dates are trimmed.
        return RequestXml.head("VREP") + "<MEMBERCODE>" + memberCode + "</MEMBERCODE><WT>" + walletType + "</WT><FDT>"
                + fromDate.trim() + "</FDT><TDT>" + toDate.trim() + "</TDT></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<VoucherItem> items = new ArrayList<>();
        // On a non-zero STCODE the listener gets an empty list and the totals are left unchanged.
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                VoucherItem item = new VoucherItem();
                item.setVoucherNo(c.getString(voucherNoKey));
                item.setMemberCode(c.getString(memberCodeKey));
                item.setFirmName(c.getString(firmNameKey));
                item.setVoucherDate(c.getString(voucherDateKey));
                item.setRefNo(c.getString(refNoKey));
                item.setAmount(c.getString(amountKey));
                item.setRemarks(c.getString(remarksKey));
                items.add(item);
            }
            // A total missing from MRRESP shows as "0" instead of "".
            totalVoucherAmount = mrResp.optString("TOTALAMT", "0");
            cashTotal = mrResp.optString("CASHAMT", "0");
            bankTotal = mrResp.optString("BANKAMT", "0");
        }
        listener.onVouchersLoaded(items);
    }

    public void execute(String method) {
        send(method);
    }
}
