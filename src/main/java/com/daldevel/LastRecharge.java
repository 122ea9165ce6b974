/*
 * Shows the user's recent recharge transactions in a list. onCreate binds the list to the shared
 * LastRechargeLoader.resultList right away, so the screen shows whatever that list already holds.
 * The refresh button calls loadLastRecharge, which has LastRechargeLoader send a GetLastRecharge
 * request. When SessionData reports status "0", a new adapter is bound to the same shared list,
 * and any other status shows the session's response message as a toast.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.adapter.TrnReportAdapter;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.model.LastRechargeItem;
import com.norvalia.model.SessionData;
import com.norvalia.receipt.LastRechargeLoader;
import com.crashlytics.android.Crashlytics;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

public class LastRecharge extends BaseActivity {

    Button cancelButton, refreshButton;
    ListView rechargeList;
    TrnReportAdapter rechargeAdapter;

    /**
     * Builds a loader with the callback and a fixed set of key names such as TRNNO and AMT, then
     * sends the request. When offline it shows the check-internet dialog instead.
     */
    public void loadLastRecharge() {

        try {
            if (BasePage.isNetworkConnected(this)) {

                LastRechargeLoader loader = new LastRechargeLoader(LastRecharge.this, new LastRechargeCallback() {
                    @Override
                    public void onLastRecharge(ArrayList<LastRechargeItem> rcList) {
                        if (SessionData.getResponseStatus().equals("0")) {
                            // The adapter is built on the static resultList, not on the callback's
                            // rcList argument.
                            rechargeAdapter = new TrnReportAdapter(LastRecharge.this, R.layout.trnreport_custom_row, LastRechargeLoader.resultList);

                            rechargeList.setAdapter(rechargeAdapter);
                        } else {
                            Toast.makeText(LastRecharge.this, SessionData.getResponseMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");
                loader.sendRequest("GetLastRecharge");

            } else {
                BasePage.showErrorDialog(LastRecharge.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions while building or sending the request are printed and reported to
            // Crashlytics instead of reaching the user.
            Crashlytics.logException(ex);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still showing from a pending request when the screen leaves
        // the foreground.
        BasePage.dismissProgress();
    }



    /**
     * finish() is not called here. FLAG_ACTIVITY_CLEAR_TOP still removes this activity when
     * HomePage is already below it in the task.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(LastRecharge.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastrecharge_report);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        showTitle(getResources().getString(R.string.ministatement));
        rechargeList = (ListView) findViewById(R.id.listLastRecharge);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        refreshButton = (Button) findViewById(R.id.btnReferesh);
        cancelButton.setVisibility(View.GONE);


        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLastRecharge();
            }
        });

        rechargeAdapter = new TrnReportAdapter(this, R.layout.trnreport_custom_row, LastRechargeLoader.resultList);
        rechargeList.setAdapter(rechargeAdapter);

    }



}
