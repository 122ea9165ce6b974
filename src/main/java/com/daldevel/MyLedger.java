/*
 * Shows a wallet ledger for a date range and is the base for the other ledger screens. onCreate
 * sets both dates to today and wires two date pickers and a submit button. Submit runs checkInput
 * and the date range check, then chooseWallet, which either asks for a wallet or goes straight to
 * onWalletSelected. loadLedger sends the request from buildLedgerRequest to the method named by
 * getLedgerMethod, reading the dates from the two text views, and fills the list from the reply
 * rows. Subclasses change the layout, title, request, method, input check and wallet choice
 * through the protected methods.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;
import com.daldevel.adapter.LedgerAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The user's own ledger: every movement of the chosen wallet between two dates, with the balance
 * after it (GetMyLedger: rows TRNNO, TRNDATE, PARTICULARS, CREDIT, DEBIT, BALANCE), shown with
 * LedgerAdapter. MemberLedger and MemberDiscLedgerReportInput are the same screen with another
 * request.
 */
public class MyLedger extends BaseActivity implements WalletSelectionListener {
    /**
     * Months are kept 1-based, as VoucherReportsInput keeps them.
     */
    int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    TextView fromDateView, toDateView;
    Button submitButton;
    RecyclerView ledgerList;
    FormRequest ledgerRequest;
    ArrayList<LedgerEntry> ledgerEntries = new ArrayList<>();

    protected int getLayoutId() {
        return R.layout.myledger;
    }

    protected String getPageTitle() {
        return getResources().getString(R.string.lbl_myledger);
    }

    /**
     * The inner MRREQ for the wallet (1 or 2) and the two dates (d/M/yyyy).
     */
    protected String buildLedgerRequest(int wallet, String fromDate, String toDate) {
        return RequestXml.head("MLEDGER") + FormRequest.tag("FDT", fromDate) + FormRequest.tag("TDT", toDate)
                + "<WT>" + wallet + "</WT></MRREQ>";
    }

    protected String getLedgerMethod() {
        return "GetMyLedger";
    }

    /**
     * False stops the submit; MemberLedger checks that a member is chosen.
     */
    protected boolean checkInput() {
        return true;
    }

    /**
     * With two wallets the user picks the wallet whose ledger is shown.
     */
    protected void chooseWallet() {
        // showWalletSelection is passed this activity, a WalletSelectionListener. With any wallet
        // count other than 2, wallet 1 is stored in selectedWallet and loaded without asking.
        if (UserSession.getWalletCount() == 2) {
            showWalletSelection(this, new CharSequence[]{"Prepaid & Dth Balance", "All Other services Balance"});
        } else {
            selectedWallet = 1;
            onWalletSelected(selectedWallet);
        }
    }

    @Override
    public void onWalletSelected(int wallet) {
        loadLedger(wallet);
    }

    void loadLedger(int wallet) {
        // When offline, nothing is sent and the list keeps what it already showed.
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        ledgerRequest = new FormRequest(this, "611", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // A new list is made for every reply, so a failed reply both shows the error and
                // empties the list, since the adapter is set in either case.
                ledgerEntries = new ArrayList<>();
                if (result.equals("0")) {
                    // The callback reads ledgerRequest.rows, so the field is set before load is
                    // called below; each row's six fields are copied as strings.
                    for (JSONObject row : ledgerRequest.rows) {
                        LedgerEntry entry = new LedgerEntry();
                        entry.setTrnNo(row.optString("TRNNO"));
                        entry.setTrnDate(row.optString("TRNDATE"));
                        entry.setParticulars(row.optString("PARTICULARS"));
                        entry.setCredit(row.optString("CREDIT"));
                        entry.setDebit(row.optString("DEBIT"));
                        entry.setBalance(row.optString("BALANCE"));
                        ledgerEntries.add(entry);
                    }
                } else {
                    BasePage.showErrorDialog(MyLedger.this, UserSession.getStatusMessage(), R.drawable.error);
                }
                // A new LedgerAdapter is set on every reply rather than updating the old one.
                ledgerList.setAdapter(new LedgerAdapter(MyLedger.this, ledgerEntries, MyLedger.this));
            }
        });
        // The dates come from the text views, so they are the d/M/yyyy strings last written by
        // onCreate or by a picker.
        ledgerRequest.load(getLedgerMethod(), buildLedgerRequest(wallet, fromDateView.getText().toString().trim(),
                toDateView.getText().toString().trim()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called before any findViewById, so a subclass layout must hold the same
        // view ids.
        setContentView(getLayoutId());
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getPageTitle());

        fromDateView = (TextView) findViewById(R.id.setTrnFromdate);
        toDateView = (TextView) findViewById(R.id.setTrnTodate);
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);
        ledgerList = (RecyclerView) findViewById(R.id.listTrnReport);
        ledgerList.setLayoutManager(new LinearLayoutManager(this));

        // Both dates start at today, written d/M/yyyy.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so one is added; day 5 of March is written "5/3/" followed by
        // the year.
        fromYear = toYear = calendar.get(Calendar.YEAR);
        fromMonth = toMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = toDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear);
        toDateView.setText(toDay + "/" + toMonth + "/" + toYear);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker takes a 0-based month, so one is subtracted when opening it and added
                // back when a date is set.
                new DatePickerDialog(MyLedger.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        fromYear = year;
                        fromMonth = month + 1;
                        fromDay = day;
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear);
                    }
                }, fromYear, fromMonth - 1, fromDay).show();
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MyLedger.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        toYear = year;
                        toMonth = month + 1;
                        toDay = day;
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear);
                    }
                }, toYear, toMonth - 1, toDay).show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && runs the date check only after checkInput passes, so a missing member is
                // reported before a bad range.
                if (checkInput() && validateDateRange(MyLedger.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                    chooseWallet();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP closes the screens above an existing HomePage in the task; backpage is "home",
        // as in the other screens.
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        // BasePage.dismissProgress runs on every pause of this screen and of its subclasses.
        super.onPause();
        BasePage.dismissProgress();
    }
}
