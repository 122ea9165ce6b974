/*
 * Sends GetTopupList with the member filter, both dates and the wallet, and turns a successful
 * reply into TopupEntry rows for the listener. The last rows, the dates and the outstanding amount
 * are kept in statics that every instance shares. The dates are written at construction, so
 * building a new loader replaces the dates of the last reply before its own reply arrives.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.interfaces.TopupListListener;
import com.norvalia.model.TopupEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-ups the user gave his members between two dates (GetTopupList), optionally for one
 * member. Each STMSG row is read with the seven keys given and ORDERID (the request id), WTN
 * (wallet name), REM (remarks) and RCPT (1 when a receipt can be downloaded); MRRESP's OS is the
 * members' outstanding. The statics keep the last reply and its dates for TopupListReport.
 */
public class TopupLoader extends SoapLoader {

    TopupListListener listener;
    String memberCode, wallet;
    String firmNameKey, memberCodeKey, orderDateKey, orderAmountKey, paymentModeKey, topupDateKey, topupAmountKey;
    /**
     * Replaced as a whole on every reply. A non-zero STCODE leaves it as an empty list.
     */
    public static ArrayList<TopupEntry> items = new ArrayList<>();
    public static String fromDate = "";
    public static String toDate = "";
    public static String outstanding = "";

    /**
     * memberCode selects one member ("" for all); wallet is the chosen wallet for two-wallet members, else
     * "1".
     */
    public TopupLoader(Context c, TopupListListener listener, String memberCode, String fromDate, String toDate, String wallet,
                       String firmNameKey, String memberCodeKey, String orderDateKey, String orderAmountKey, String paymentModeKey,
                       String topupDateKey, String topupAmountKey) {
        super(c, "251", "TList_Req");
        this.listener = listener;
        // A null code becomes "", which sends an empty OI element meaning all members rather than
        // the text "null".
        this.memberCode = memberCode == null ? "" : memberCode;
        // Stored statically at once, before send, so that TopupListReport can show the period of
        // the latest query.
        TopupLoader.fromDate = fromDate;
        TopupLoader.toDate = toDate;
        this.wallet = wallet;
        this.firmNameKey = firmNameKey;
        this.memberCodeKey = memberCodeKey;
        this.orderDateKey = orderDateKey;
        this.orderAmountKey = orderAmountKey;
        this.paymentModeKey = paymentModeKey;
        this.topupDateKey = topupDateKey;
        this.topupAmountKey = topupAmountKey;
        this.showProgress = true;
    }

    @Override
    protected String buildRequest(String method) {
        // For all members in wallet 1 this yields "<OI></OI>…<STATUS>1</STATUS></MRREQ>". The
        // dates are trimmed and the wallet goes in unchanged.
        return RequestXml.head("GTL") + "<OI>" + memberCode + "</OI><FDT>" + fromDate.trim() + "</FDT><TDT>" + toDate.trim()
                + "</TDT><STATUS>" + wallet + "</STATUS></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<TopupEntry> entries = new ArrayList<>();
        // On a non-zero STCODE the listener still gets an empty list, and outstanding keeps the
        // value from the previous success.
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                TopupEntry item = new TopupEntry();
                item.setFirmName(c.getString(firmNameKey));
                item.setMemberCode(c.getString(memberCodeKey));
                item.setOrderDate(c.getString(orderDateKey));
                item.setOrderAmount(c.getString(orderAmountKey));
                item.setPaymentMethod(c.getString(paymentModeKey));
                item.setTopupDate(c.getString(topupDateKey));
                item.setTopupAmount(c.getString(topupAmountKey));
                // ORDERID is required: if it is missing, getString throws, and the whole reply
                // ends in the error dialog. WTN and REM default to "" and RCPT defaults to 0.
                item.setRequestId(c.getString("ORDERID"));
                item.setWalletName(c.optString("WTN"));
                item.setRemarks(c.optString("REM"));
                item.setReceiptFlag(c.optInt("RCPT"));
                entries.add(item);
            }
            // Read only on success, and "" when MRRESP has no OS.
            outstanding = mrResp.optString("OS");
        }
        items = entries;
        listener.onTopupListLoaded(entries);
    }

    public void callService(String method) {
        send(method);
    }
}
