/*
 * Fetches the payment modes and, on success, keeps three copies in step: the local table, the
 * shared name-to-ID map, and the name list given to the listener. The table and the map are
 * replaced only when at least one row came back. An empty or failed reply therefore keeps the
 * previous ones.
 */
package com.norvalia.receipt;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.RequestXml;
import com.norvalia.callback.PaymentModeCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment modes. Rows of a "0" reply replace the local payment mode table (ID, PaymentMode)
 * that TopupRequest and VoucherEntry read, and BasePage.paymentModeIds (name to ID); the
 * callback gets the names, empty when STCODE is not "0".
 */
public class PaymentModeLoader extends SoapLoader {

    PaymentModeCallback listener;
    String idKey;
    String nameKey;

    /**
     * showProgress true shows the progress dialog until the reply.
     */
    public PaymentModeLoader(Context c, PaymentModeCallback listener, String idKey, String nameKey, boolean showProgress) {
        super(c, "161", "PayMode_Req");
        this.listener = listener;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.showProgress = showProgress;
    }

    @Override
    protected String buildRequest(String method) {
        return RequestXml.head("GPM") + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        if (statusCode.equals("0")) {
            // Keyed by name, so if two rows share a name the map keeps the later ID while names
            // lists both; the table then gets two rows, both with that later ID.
            HashMap<String, Integer> ids = new HashMap<>();
            for (JSONObject c : rows(mrResp)) {
                // getInt throws JSONException if the ID is missing or cannot be converted to an
                // int, and nothing is stored.
                int id = c.getInt(idKey);
                String name = c.getString(nameKey);
                names.add(name);
                ids.put(name, id);
            }
            if (names.size() > 0) {
                DbHelper helper = new DbHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();
                // Cleared first so that modes no longer in the reply do not linger.
                helper.clearTable(DbHelper.TABLE_PAYMENT_MODE);
                for (String name : names) {
                    ContentValues values = new ContentValues();
                    values.put("ID", ids.get(name));
                    values.put("PaymentMode", name);
                    db.insert(DbHelper.TABLE_PAYMENT_MODE, null, values);
                }
                helper.close();
                // Set after the table is written, and it replaces the whole map rather than
                // merging into it.
                BasePage.paymentModeIds = ids;
            }
        }
        listener.onPaymentModes(names);
    }

    public void load(String method) {
        send(method);
    }

    /**
     * Same as load; both only call send.
     */
    public void fetch(String method) {
        send(method);
    }
}
