/*
 * Shows the Utilitymenu names as a two-column grid through OperatorIconAdapter, with the TAG extra
 * choosing the title, the entries and where Back leads. With the offline-services tag, the first
 * two names are dropped and Back returns home. Any other tag keeps all names, uses the
 * general-info title and sends backpage "support".
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.adapter.OperatorIconAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class Utility_operator extends BaseActivity {

    RecyclerView operatorRecycler;
    private OperatorIconAdapter operatorAdapter;
    ArrayList<String> operatorNames;
    String tag;

    @Override
    public void onBackPressed() {
        Intent i;
        // The two branches differ only in the backpage extra that HomePage receives.
        if(tag.equals(getResources().getString(R.string.offlineservices))){
            i = new Intent(Utility_operator.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("backpage","home");
        }else{
            i = new Intent(Utility_operator.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("backpage","support");
        }
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.operator_list);
        setupToolbar();

        operatorRecycler =  findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 2);

        operatorRecycler.setLayoutManager(manager);
        operatorRecycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayout lv = findViewById(R.id.cust);

        // TAG is compared to the string resource text, so callers must send exactly that text to
        // get the offline-services layout.
        tag = getIntent().getStringExtra("TAG");

        if(tag.equals(getResources().getString(R.string.offlineservices))) {
            showTitle(getResources().getString(R.string.offlineservices));
        }else {
            showTitle(getResources().getString(R.string.genralinfo));
        }

        String[] string = getResources().getStringArray(R.array.Utilitymenu);
        String[] stringID = getResources().getStringArray(R.array.UtilitymenuID);

        operatorNames = new ArrayList<>(Arrays.asList(string));
        // The adapter is built on operatorNames before the removals below, and it also receives
        // the tag.
        operatorAdapter = new OperatorIconAdapter(this, R.layout.gridview_operator_row, operatorNames, tag);

        if(tag.equals(getResources().getString(R.string.offlineservices))) {
            // Removing index 0 twice drops the first two names, so [A, B, C, D] becomes [C, D].
            // The array needs at least two entries.
            operatorNames.remove(0);
            operatorNames.remove(0);
        }

        // Called after the removals so the adapter reflects the shortened list.
        operatorAdapter.notifyDataSetChanged();
        operatorRecycler.setAdapter(operatorAdapter);
    }

}
