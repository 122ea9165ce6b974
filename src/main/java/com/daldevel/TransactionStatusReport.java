/*
 * Lists the transactions held in TransactionStatusTask's static transactionList, reusing the
 * layout, adapter and row layout of TransactionReport.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.asynctask.TransactionStatusTask;
import com.daldevel.adapter.RechargeHistoryAdapter;

public class TransactionStatusReport extends BaseActivity {

    RecyclerView reportRecycler;

    RechargeHistoryAdapter reportAdapter;

    @Override
    public void onBackPressed() {
        // Back starts the lookup screen again, since it finished itself before opening this one.
        // CLEAR_TOP clears anything stacked above it if an instance is still running.
        Intent i = new Intent(TransactionStatusReport.this, TransactionStatus.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage","home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionreport);
        setupToolbar();
        showTitle(getResources().getString(R.string.trnstatus));

        reportRecycler = findViewById(R.id.listTrstsnReport);

        // The adapter reads the task's static list directly, so the rows are whatever the last
        // status lookup stored. Nothing is passed in the Intent.
        reportAdapter = new RechargeHistoryAdapter(this, TransactionStatusTask.transactionList, R.layout.trnreport_custom_row);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        reportRecycler.setLayoutManager(manager);
        reportRecycler.setItemAnimator(new DefaultItemAnimator());
        reportRecycler.setAdapter(reportAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }

}
