/*
 * Shows the rows most recently parsed by TransactionReportInput as a vertical list, reading that
 * screen's static reportItems list directly instead of receiving rows through the Intent. The
 * pagetype extra sets the title and is handed back on Back, so the input screen keeps the same
 * title.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.TransactionReportItem;
import com.daldevel.adapter.RechargeHistoryAdapter;

import java.util.ArrayList;

public class TransactionReport extends BaseActivity {

    RecyclerView reportRecycler;


    String pageType;
    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities stacked above an existing TransactionReportInput before
        // it is shown, and this screen then finishes itself.
        Intent i = new Intent(TransactionReport.this,
                TransactionReportInput.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("pagetype",pageType);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionreport);
        setupToolbar();
        pageType = getIntent().getStringExtra("pagetype");
        showTitle(pageType);
        ArrayList<TransactionReportItem> rList = new ArrayList<>();

        reportRecycler = findViewById(R.id.listTrstsnReport);

        // The adapter is handed the shared static list itself, so its rows are whatever
        // fetchTransactionReport last stored there.
        RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(this, TransactionReportInput.reportItems, R.layout.trnreport_custom_row);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        reportRecycler.setLayoutManager(manager);
        reportRecycler.setItemAnimator(new DefaultItemAnimator());
        reportRecycler.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
        }

}
