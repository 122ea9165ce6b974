/*
 * Shows MoneyTransferFragment in the frame container on creation, and on back returns to HomePage
 * with backpage set to home, then finishes.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solritra.nppmoneytransfer.MoneyTransferFragment;

public class RPAMTHomePage extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mt_homepage);


        // Display the money transfer fragment by default
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment in the container, including one restored from saved
        // state, for a new one.
        transaction.replace(R.id.frame_container, new MoneyTransferFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RPAMTHomePage.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
