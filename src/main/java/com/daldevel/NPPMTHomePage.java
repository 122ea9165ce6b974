/*
 * Shows the titled money transfer page and, on a first creation only, places a new
 * MoneyTransferFragment into frame_container, which then does the transfer work. Back always leads
 * to HomePage rather than to the previous screen.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solritra.nppmoneytransfer.MoneyTransferFragment;

/**
 * Money transfer home, opened from the home grid once the member's KYC is done: the titled page
 * holding MoneyTransferFragment in the same layout as RPAMTHomePage.
 */
public class NPPMTHomePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mt_homepage);
        setupToolbar();
        showTitle(getResources().getString(R.string.mtransfer));

        // A recreated page gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new MoneyTransferFragment());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NPPMTHomePage.this, HomePage.class);
        intent.putExtra("backpage", "home");
        // CLEAR_TOP removes any activities stacked above an existing HomePage in the task, so
        // going back does not leave this page's history behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called right after startActivity so the left-to-right slide replaces the default
        // transition; finish then drops this page from the stack.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
