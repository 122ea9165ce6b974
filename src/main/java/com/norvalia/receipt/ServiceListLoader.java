/*
 * Fetches the service list and, on success, turns each reply row into both a table row and an
 * OperatorItem built from that same row. The table and the list given to the listener therefore
 * hold the same values. The whole reply is read before the table is touched, and the table is
 * cleared and refilled only when at least one row arrived.
 */
package com.norvalia.receipt;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvalia.HelperLib.DbHelper;
import com.norvalia.RequestXml;
import com.norvalia.callback.ServiceResultCallback;
import com.norvalia.model.OperatorItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services (operators) the user may use. Rows of a "0" reply replace the local service table
 * that the operator lists are read from (BasePage.loadOperatorServices and the others); besides
 * the six keys given, a row may carry OPECUCARE (customer care number), PLANSLINK and
 * UBSERVICES (1 for a utility bill service). The callback gets the services, empty when STCODE
 * is not "0".
 */
public class ServiceListLoader extends SoapLoader {

    ServiceResultCallback listener;
    /**
     * Names of the reply keys; each must be present in every row, because they are read with
     * getString.
     */
    String idKey, nameKey, smsCodeKey, typeKey, modeKey, operatorKey;

    /**
     * showProgress true shows the progress dialog until the reply.
     */
    public ServiceListLoader(Context c, ServiceResultCallback listener, String idKey, String nameKey, String smsCodeKey,
                             String typeKey, String modeKey, String operatorKey, boolean showProgress) {
        super(c, "171", "SList_Req");
        this.listener = listener;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.smsCodeKey = smsCodeKey;
        this.typeKey = typeKey;
        this.modeKey = modeKey;
        this.operatorKey = operatorKey;
        this.showProgress = showProgress;
    }

    @Override
    protected String buildRequest(String method) {
        return RequestXml.head("GSL") + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<OperatorItem> items = new ArrayList<>();
        ArrayList<ContentValues> tableRows = new ArrayList<>();
        if (statusCode.equals("0")) {
            for (JSONObject c : rows(mrResp)) {
                ContentValues values = new ContentValues();
                values.put("ServiceID", c.getString(idKey));
                values.put("ServiceName", c.getString(nameKey));
                values.put("SMSCode", c.getString(smsCodeKey));
                // typeKey's value goes only to the table; the OperatorItem below gets no service
                // type.
                values.put("ServiceType", c.getString(typeKey));
                values.put("ServiceMode", c.getString(modeKey));
                values.put("OperatorID", c.getString(operatorKey));
                // The three extra keys are optional: optString gives "" and optInt gives 0 when a
                // key is absent, so a row without UBSERVICES counts as not being a utility bill
                // service.
                values.put("OpeCuCare", c.optString("OPECUCARE"));
                values.put("PLANS_LINK", c.optString("PLANSLINK"));
                values.put("UBServices", c.optInt("UBSERVICES"));
                tableRows.add(values);

                OperatorItem item = new OperatorItem();
                // Values are read back from the ContentValues, so each item matches exactly what
                // is stored.
                item.setServiceId(values.getAsString("ServiceID"));
                item.setServiceName(values.getAsString("ServiceName"));
                item.setSmsCode(values.getAsString("SMSCode"));
                item.setServiceMode(values.getAsString("ServiceMode"));
                item.setOperatorId(values.getAsString("OperatorID"));
                item.setCustomerCare(values.getAsString("OpeCuCare"));
                item.setPlanLink(values.getAsString("PLANS_LINK"));
                item.setUbServices(values.getAsInteger("UBServices"));
                items.add(item);
            }
            // A "0" reply with no rows leaves the existing table as it is.
            if (tableRows.size() > 0) {
                DbHelper helper = new DbHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();
                // Cleared before inserting so that services no longer sent disappear; a JSON error
                // in an earlier row stops onReply before this point, leaving the old table whole.
                helper.clearTable(DbHelper.SERVICE_TABLE);
                for (ContentValues values : tableRows) {
                    db.insert(DbHelper.SERVICE_TABLE, null, values);
                }
                helper.close();
            }
        }
        listener.onServices(items);
    }

    public void load(String method) {
        send(method);
    }
}
