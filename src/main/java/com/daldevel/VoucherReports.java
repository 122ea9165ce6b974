/*
 * Shows the voucher summary title over the ledger layout.
 */
package com.daldevel;

import android.os.Bundle;

import com.norvalia.BasePage;
import com.daldevel.crash.CrashHandler;

public class VoucherReports extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myledger);

        // Installs CrashHandler only when it is not already the default handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        showTitle(getResources().getString(R.string.txt_vouchersummary));
    }

    /**
     * Back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes BasePage's progress indicator whenever the screen pauses.
        BasePage.dismissProgress();
    }
}
