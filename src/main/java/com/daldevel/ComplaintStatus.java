/*
 * Lists complaints in a ListView. It loads them all when the screen opens and reloads on each
 * search with the typed id. Every load builds a new FormRequest and keeps it in a field, because
 * the result callback reads the parsed rows from that object. On result "0" each row becomes a
 * ComplaintItem; otherwise the status message is shown. In both cases the list is replaced.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.daldevel.adapter.ComplaintListAdapter;
import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.beans.ComplaintItem;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's complaints with their replies and status (GetComplaintStatus: rows CID, CTYPE,
 * DESC, CDATE, REPLY, STATUS); all of them when the screen opens, one when its id is searched.
 */
public class ComplaintStatus extends BaseActivity {

    EditText complaintIdInput;
    Button searchButton;
    ListView complaintList;
    /**
     * Kept as a field rather than a local so the callback can read request.rows once the reply
     * arrives. Each load replaces it.
     */
    FormRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_status);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_complaint_status));

        complaintIdInput = (EditText) findViewById(R.id.cs_id);
        searchButton = (Button) findViewById(R.id.btn_cs_search);
        complaintList = (ListView) findViewById(R.id.complaint_list);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed id is sent unchanged, so searching with an empty box lists every
                // complaint again.
                loadComplaints(complaintIdInput.getText().toString());
            }
        });
        loadComplaints("");
    }

    /**
     * complaintId "" lists every complaint of the member.
     */
    void loadComplaints(String complaintId) {
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        request = new FormRequest(this, "661", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // A fresh list is built on every result. On failure an empty adapter replaces the
                // previous results, so the list goes blank behind the error dialog.
                ArrayList<ComplaintItem> items = new ArrayList<>();
                if (result.equals("0")) {
                    for (JSONObject row : request.rows) {
                        ComplaintItem item = new ComplaintItem();
                        // optString returns an empty string for a missing key, so an absent column
                        // shows blank instead of throwing.
                        item.setId(row.optString("CID"));
                        item.setType(row.optString("CTYPE"));
                        item.setDescription(row.optString("DESC"));
                        item.setDate(row.optString("CDATE"));
                        item.setReply(row.optString("REPLY"));
                        item.setStatus(row.optString("STATUS"));
                        items.add(item);
                    }
                } else {
                    BasePage.showErrorDialog(ComplaintStatus.this, UserSession.getStatusMessage(), R.drawable.error);
                }
                complaintList.setAdapter(new ComplaintListAdapter(ComplaintStatus.this, R.layout.complaint_status_row, items));
            }
        });
        // An empty complaintId is still sent as a CID tag; only the value is empty.
        request.load("GetComplaintStatus", RequestXml.head("GCS") + FormRequest.tag("CID", complaintId) + "</MRREQ>");
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(ComplaintStatus.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }
}
