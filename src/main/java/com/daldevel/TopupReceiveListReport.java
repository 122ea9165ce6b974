/*
 * Lists received topups in a RecyclerView through OrderReportAdapter. The adapter is bound to the
 * static list TopupReceiveListRequest.topupReceiveList, holding whatever that list contains when
 * onCreate runs. Back first closes an open navigation drawer; otherwise it reopens the filter
 * screen. The options menu shown depends on comparing two version numbers from AppStrings.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.receipt.TopupReceiveListRequest;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.OrderReportAdapter;

public class TopupReceiveListReport extends BaseActivity
{

    RecyclerView reportList;

    LinearLayout outstandinglayout;

    @Override
    public void onBackPressed()
    {
        // Back works in two steps: an open drawer is closed first, and only a later press leaves
        // the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
        {
            finish();
            // TopupReceiveList finished itself before opening this report, so this starts a fresh
            // instance whose dates reset to today.
            Intent i = new Intent(this, TopupReceiveList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);

        showTitle(getResources().getString(R.string.topuprcv));

        outstandinglayout = (LinearLayout)findViewById(R.id.outstandinglayout);
        // The outstanding section of the layout is hidden on this screen.
        outstandinglayout.setVisibility(View.GONE);

        reportList = (RecyclerView) findViewById(R.id.listTopupReceiveReport);

        // Each row uses the card_item_topupreceivelist layout over the shared static list.
        OrderReportAdapter adapter = new OrderReportAdapter(this, TopupReceiveListRequest.topupReceiveList, R.layout.card_item_topupreceivelist);

         // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        reportList.setLayoutManager(mLayoutManager);
        reportList.setItemAnimator(new DefaultItemAnimator());

        reportList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        int cVersion = 0;
        int aVersion = 0;

        try
        {
            aVersion = AppStrings.appVersion;
            cVersion = AppStrings.currentVersion;

            MenuInflater menuInflater = getMenuInflater();

            // When appVersion is at least currentVersion, menu_rt is inflated; a lower appVersion
            // gets menu_signout instead.
            if (aVersion >= cVersion)
                menuInflater.inflate(R.menu.menu_rt, menu);
            else
                menuInflater.inflate(R.menu.menu_signout, menu);

        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }

        // Returning true makes the inflated menu appear.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the item ids present in the inflated menu can arrive here. Every selection returns
        // true, so it is treated as handled.
        if (id == R.id.action_recharge_status) {
            fetchLastRecharge(this);
        } else if (id == R.id.action_signout) {
            logout(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress indicator still showing when the screen pauses.
        BasePage.dismissProgress();
    }
}
