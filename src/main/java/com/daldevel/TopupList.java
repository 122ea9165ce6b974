/*
 * Collects a date range and an optional firm for the topup list, then loads the list and hands the
 * results to TopupListReport. The order id, the status filter and the loaded items live in static
 * fields, which TopupListReport reads after this activity finishes. On submit the dates are
 * validated first. A type-2 user then picks a wallet, and onWalletSelected turns its index into
 * statusFilter; any other user loads at once with the current filter. loadTopupList runs
 * TopupLoader, and on status "0" it opens the report and finishes.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.interfaces.TopupListListener;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.FirmItem;
import com.norvalia.model.TopupEntry;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.TopupLoader;
import com.crashlytics.android.Crashlytics;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class TopupList extends BaseActivity implements WalletSelectionListener {

    /**
     * Set by loadTopupList and by TopupListReport's reload. TopupListReport indexes it by row
     * position when reversing.
     */
    static ArrayList<TopupEntry> topupItems;
    Calendar calendar;
    TextView fromDateText, toDateText;
    Button submitButton;
    LinearLayout statusLayout;
    private DatePickerDialog fromPicker, toPicker;
    /**
     * Months here are 1-based, unlike in Calendar and DatePickerDialog. Although static, these are
     * reset to today on every onCreate.
     */
    static int fromYear, fromMonth, fromDay,
            toYear, toMonth, toDay;
    String fromDate, toDate, todayDate;
    Spinner statusSpinner;
    /**
     * Static, so a wallet chosen earlier stays as the filter for later loads by non-wallet users
     * and for TopupListReport. Starts as "1".
     */
    static String statusFilter = "1";
    static String selectedFirm;
    /**
     * An empty value means no firm filter. Cleared on each onCreate and whenever the typed text no
     * longer matches the chosen firm.
     */
    static String selectedOrderId = "";
    static String selectedMemberCode;
    AutoCompleteTextView firmSearch;
    com.daldevel.adapter.AutoCompleteAdapter suggestionAdapter;
    ArrayList<FirmItem> firmList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);
        showTitle(getResources().getString(R.string.topuplist));
        selectedOrderId = "";
        fromDateText = (TextView) findViewById(R.id.setTrnFromdate);
        toDateText = (TextView) findViewById(R.id.setTrnTodate);
        statusSpinner = (Spinner) findViewById(R.id.trStatus);
        statusLayout = (LinearLayout) findViewById(R.id.llspistatus);
        statusLayout.setVisibility(View.GONE);
        statusSpinner.setVisibility(View.GONE);
        firmSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        firmSearch.requestFocus();

        firmList = new ArrayList<FirmItem>();
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to match the d/m/yyyy label; month index 2 is
        // stored as 3.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        todayDate = (fromDay) + "/" + fromMonth + "/" + fromYear;
        fromDateText.setText(todayDate);
        toDateText.setText(todayDate);

        fromDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker takes a 0-based month, hence fromMonth - 1 here and monthOfYear + 1
                // in the callback. A reopened picker therefore shows the last chosen date.
                fromPicker = new DatePickerDialog(TopupList.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;
                        // The trailing space only affects the label, because submit rebuilds the
                        // date strings from the ints.
                        fromDateText.setText(new StringBuilder().append(fromDay).append("/").append(fromMonth).append("/").append(fromYear).append(" "));
                    }
                }, fromYear, fromMonth - 1, fromDay);
                fromPicker.show();

            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same month conversion as the from picker.
                toPicker = new DatePickerDialog(TopupList.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;
                        toDateText.setText(new StringBuilder().append(toDay).append("/").append(toMonth).append("/").append(toYear).append(" "));
                    }
                }, toYear, toMonth - 1, toDay);
                toPicker.show();

            }
        });

        // Suggestions appear only after three characters are typed, and only if loadFirmList
        // returned a list.
        firmList = loadFirmList(TopupList.this, "");
        if (firmList != null) {
            suggestionAdapter = new com.daldevel.adapter.AutoCompleteAdapter(TopupList.this, R.layout.autocompletetextview_layout, firmList);
            firmSearch.setThreshold(3);
            firmSearch.setAdapter(suggestionAdapter);
        }
        firmSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count check keeps getItem(position) from running against an empty adapter.
                if (suggestionAdapter.getCount() > 0) {
                    hideKeyboard(TopupList.this);
                    FirmItem objItem = suggestionAdapter.getItem(position);
                    selectedFirm = objItem.getFirmName();
                    selectedMemberCode = objItem.getMemberCode();
                    // Only choosing a suggestion sets the order id. Text changed after choosing
                    // drops it on submit.
                    selectedOrderId = objItem.getMemberCode();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Date strings are rebuilt from the ints at submit time, so they reflect the
                // latest picker choices.
                fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
                toDate = toDay + "/" + toMonth + "/" + toYear;
                // A typed firm name that no longer equals the chosen suggestion clears the order
                // id, so the load runs without a firm filter. For example, choosing "Alpha" and
                // then editing it to "Alph" sends an empty id.
                if (!firmSearch.getText().toString().equals(selectedFirm)) selectedOrderId = "";
                // The last argument selects which check validateDateRange applies. The load only
                // starts when the check passes.
                if (validateDateRange(TopupList.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                    try {
                        if (isNetworkConnected(TopupList.this)) {

                            // User type "2" must pick one of the two wallets first.
                            // onWalletSelected receives the choice and starts the load.
                            if (UserSession.getUserType().equals("2")) {
                                CharSequence walletNames[] = new CharSequence[]{"Prepaid & Dth Balance", "All Other services Balance"};
                                showWalletSelection(TopupList.this, walletNames);

                            } else {
                                loadTopupList(statusFilter);
                            }
                        } else {
                            BasePage.showErrorDialog(TopupList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception e) {
                        // Any failure is logged to Crashlytics, and a CrashHandler is set as the
                        // default uncaught exception handler.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupList.this));
                    }
                }
            }
        });
    }

    private void loadTopupList(String status) {
        TopupLoader loader = new TopupLoader(this, new TopupListListener() {
            @Override
            public void onTopupListLoaded(ArrayList<TopupEntry> items) {
                // Items are stored before the status check, so TopupListReport can read them as
                // soon as it starts.
                topupItems = items;
                if (UserSession.getStatusCode().equals("0")) {
                    Intent intent = new Intent(TopupList.this, TopupListReport.class);
                    intent.putExtra("topupreport", "tlist");
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    // Finishing removes this form; TopupListReport's Back then starts a fresh
                    // TopupList.
                    finish();
                } else {
                    BasePage.showErrorDialog(TopupList.this, UserSession.getMessage(), R.drawable.error);
                }
            }
        }, selectedOrderId, fromDate, toDate, status,
                "FIRMNAME", "MEMBERCODE", "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT");
        loader.callService("GetTopupList");
    }

    @Override
    public void onBackPressed() {
        // Finishes before starting HomePage with CLEAR_TOP, which returns to an existing HomePage
        // and clears the activities above it.
        TopupList.this.finish();
        Intent intent = new Intent(TopupList.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            // When currentVersion is below requiredVersion, only the sign-out menu is inflated.
            // NumberFormatException is the only failure caught here.
            if (AppStrings.currentVersion >= AppStrings.requiredVersion) {
                inflater.inflate(R.menu.menu_rt, menu);
            } else {
                inflater.inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException ex) {
            Crashlytics.logException(ex);
        }

        return true;
    }

    // Event Fires When Any item of OptionMenu Is Selected
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item, handled or not, is reported as consumed by returning true.
        if (itemId == R.id.action_recharge_status) {

            this.fetchLastRecharge(this);

        } else if (itemId == R.id.action_signout) {
            this.logout(this);
        }
        return true;
    }

    public void onUpdate() {
    }

    @Override
    public void onWalletSelected(int selectedWallet) {
        try {
            // The wallet choice becomes the status filter as a string; selectedWallet 1 gives "1".
            statusFilter = String.valueOf(selectedWallet);
            loadTopupList(statusFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResponse() {
        // Status "0" shows the session message in a plain OK dialog. Any other status uses the
        // error dialog.
        if (UserSession.getStatusCode().equals("0")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(UserSession.getMessage());
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            BasePage.showErrorDialog(TopupList.this, UserSession.getMessage(), R.drawable.error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog when the activity pauses, so it is not left showing over the
        // next screen.
        BasePage.dismissProgress();
    }
}
