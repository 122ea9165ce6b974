/*
 * Requests the group list with a request that carries only the header. The reply rows are turned
 * into Recipient objects for the listener.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.RecipientCallback;
import com.norvalia.model.Recipient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's recipient groups: each STMSG row gives a Recipient with the values under idKey and
 * nameKey. The callback gets the list, empty when STCODE is not "0".
 */
public class GroupListLoader extends SoapLoader {

    RecipientCallback listener;
    String idKey;
    String nameKey;

    public GroupListLoader(Context c, RecipientCallback listener, String idKey, String nameKey) {
        super(c, "151", "Group_Req");
        this.listener = listener;
        this.idKey = idKey;
        this.nameKey = nameKey;
    }

    @Override
    protected String buildRequest(String method) {
        return RequestXml.head("GGL") + "</MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) throws JSONException {
        ArrayList<Recipient> items = new ArrayList<>();
        if (statusCode.equals("0")) {
            // Each row must have both keys, since getString throws JSONException on a missing one
            // and the listener is then not reached.
            for (JSONObject c : rows(mrResp)) {
                Recipient item = new Recipient();
                item.setGroupId(c.getString(idKey));
                item.setGroupName(c.getString(nameKey));
                items.add(item);
            }
        }
        // Always called with a list, which is empty both on a non-zero status and on a "0" reply
        // with no rows, so the listener cannot tell those two cases apart.
        listener.onRecipients(items);
    }

    public void load(String method) {
        send(method);
    }
}
