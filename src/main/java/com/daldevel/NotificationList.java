/*
 * Loads the member's notifications from the server once when the page opens and shows them as
 * two-line rows. Without a network it shows an error dialog and sends nothing. The FormRequest is
 * built with a callback that reads the rows that the same request parsed, and is then loaded. A
 * result of "0" fills the list, and any other result shows the session's status message.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The member's notifications (GetNotificationList: rows NID, TITLE, MESSAGE, NDATE), title over
 * message and date. Opened from the drawer, the bell of the home bar and the home tile.
 */
public class NotificationList extends BaseActivity {

    ListView notificationList;
    FormRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        setupToolbar();
        showTitle(getResources().getString(R.string.notification_txt));
        notificationList = (ListView) findViewById(R.id.notification_list);

        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // Kept in a field because the callback reads request.rows; the field is assigned before
        // load starts the request.
        request = new FormRequest(this, "641", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("0")) {
                    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                    for (JSONObject row : request.rows) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("title", row.optString("TITLE"));
                        // Message and date share the second line, split by a newline; optString
                        // gives "" for a missing column, so a row without NDATE ends with an empty
                        // line.
                        item.put("text", row.optString("MESSAGE") + "\n" + row.optString("NDATE"));
                        rows.add(item);
                    }
                    notificationList.setAdapter(new SimpleAdapter(NotificationList.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } else {
                    BasePage.showErrorDialog(NotificationList.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        });
        request.load("GetNotificationList", RequestXml.head("GNTL") + "</MRREQ>");
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(NotificationList.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still showing, so it does not outlive the page when the page
        // goes to the background.
        BasePage.dismissProgress();
    }
}
