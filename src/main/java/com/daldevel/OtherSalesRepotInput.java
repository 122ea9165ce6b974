/*
 * Shows a list of other-sales records and their total amount, both read from static fields of
 * OtherSalesRepot, which must be filled before this screen opens. Pressing back returns to
 * OtherSalesRepot with a slide animation and closes this screen.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;

import java.util.ArrayList;
import java.util.List;

public class OtherSalesRepotInput extends BaseActivity {
    RecyclerView recyclerView;
    LinearLayout amountLayout;
    TextView amountText;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OtherSalesRepotInput.this, OtherSalesRepot.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an OtherSalesRepot already in the back
        // stack comes forward with everything above it cleared, rather than a new copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the left while this
        // one slides out to the right.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        // Finishing removes this screen from the back stack.
        finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);
        setupToolbar();
        showTitle(getResources().getString(R.string.othersalereport));

        List<OtherSalesRecord> salesList = new ArrayList<OtherSalesRecord>();
        recyclerView = (RecyclerView) findViewById(R.id.listTrstsnReport);
        amountLayout = (LinearLayout)findViewById(R.id.ll_amount);
        amountText = (TextView)findViewById(R.id.txt_amt);
        amountLayout.setVisibility(View.VISIBLE);
        // Both total and list are shared static state, so the list reference is the same object
        // OtherSalesRepot holds.
        amountText.setText(OtherSalesRepot.totalAmount);
        salesList = OtherSalesRepot.salesList;
        OtherSaleAdapter saleAdapter = new OtherSaleAdapter(OtherSalesRepotInput.this,salesList,R.layout.othersale_row);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(OtherSalesRepotInput.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(saleAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes BasePage's progress indicator whenever this screen is paused, including when
        // leaving through back.
        BasePage.dismissProgress();

    }
}
