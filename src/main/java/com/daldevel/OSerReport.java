/*
 * Shows a report screen with the transaction report layout, a toolbar and the utility service
 * report title. On creation it installs a CrashHandler as the default uncaught exception handler
 * unless one is already installed, so reopening the screen keeps the existing one. Back closes the
 * screen with a slide animation.
 */
package com.daldevel;

import android.os.Bundle;
import android.widget.ListView;

import com.daldevel.crash.CrashHandler;

public class OSerReport extends BaseActivity {

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OSerReport.this));
        }

        setupToolbar();

        showTitle(getResources().getString(R.string.utility_service_report));

        ListView lvReport = (ListView) findViewById(R.id.listTrnReport);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
