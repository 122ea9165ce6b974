/*
 * Lists the user's discount for each operator and service. onCreate sets up the screen and checks
 * the network. It then sends GetDiscountMatrix through a FormRequest, whose callback turns each
 * returned row into a map of three strings for a SimpleAdapter. The callback reads
 * matrixRequest.rows, so the field is assigned before load is called. A failed reply, or one with
 * no rows, leaves the list empty and shows emptyView instead, with the server's status message
 * when the reply was not "0". Back always goes to HomePage.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The discount the user earns on each operator, as a percentage of the amount (GetDiscountMatrix:
 * rows SERVICENAME, SERVICETYPE, DISCOUNT).
 */
public class DiscountMatrix extends BaseActivity {

    ListView matrixList;
    TextView emptyView;
    FormRequest matrixRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discountmatrix);
        // The handler is installed only when the default handler is not already a CrashHandler, so
        // opening the screen again keeps the one already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.discount_matrix));
        matrixList = (ListView) findViewById(R.id.listDiscountMatrix);
        emptyView = (TextView) findViewById(R.id.nodata);

        // When offline, no request is made, matrixRequest stays null and the list stays empty.
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        matrixRequest = new FormRequest(this, "621", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                if (result.equals("0")) {
                    for (JSONObject row : matrixRequest.rows) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("SERVICENAME", row.optString("SERVICENAME"));
                        item.put("SERVICETYPE", row.optString("SERVICETYPE"));
                        // The percentage sign is added here, so a DISCOUNT of 2.5 shows as "2.5
                        // %".
                        item.put("DISCOUNT", row.optString("DISCOUNT") + " %");
                        rows.add(item);
                    }
                } else {
                    emptyView.setText(UserSession.getStatusMessage());
                }
                // On a "0" reply with no rows, emptyView is shown with whatever text it already
                // had.
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                matrixList.setAdapter(new SimpleAdapter(DiscountMatrix.this, rows, R.layout.discount_matrix_row,
                        new String[]{"SERVICENAME", "SERVICETYPE", "DISCOUNT"},
                        new int[]{R.id.dm_operator, R.id.dm_service, R.id.dm_discount}));
            }
        });
        matrixRequest.load("GetDiscountMatrix", RequestXml.head("GDM") + "</MRREQ>");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }
}
