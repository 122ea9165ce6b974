/*
 * Lets the user pick a date range and, optionally, a member from suggestions, then requests a
 * voucher report and shows its rows in a RecyclerView. Submit checks that both date views have
 * text, copies that text into fromDate and toDate, and validates the range. With two wallets it
 * shows a wallet chooser, and onWalletSelected or reload then run loadVouchers; otherwise it sets
 * wallet 1 and runs fetchVoucherReport. loadVouchers goes through VoucherReportRequest and also
 * fills the totals panel, while fetchVoucherReport posts a SOAP envelope itself and parses the
 * JSON reply into the vouchers list. Both paths read the shared fields fromDate, toDate,
 * memberCode and selectedWallet, so these must be set before either runs.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.receipt.VoucherReportRequest;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.listeners.ReloadListener;
import com.norvalia.listeners.VouchersListener;
import com.norvalia.model.FirmItem;
import com.norvalia.model.UserSession;
import com.norvalia.model.VoucherItem;
import com.daldevel.adapter.AutoCompleteAdapter;
import com.daldevel.adapter.VoucherAdapter;
import com.daldevel.crash.CrashHandler;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherReportsInput extends BaseActivity implements ReloadListener, WalletSelectionListener {
    /**
     * These views and the date integers below are static, so they belong to the class rather than
     * to one screen, and each onCreate rebinds them to the newest instance's layout and resets the
     * dates.
     */
    static TextView fromDateView, toDateView, totalAmountView, totalLabelView, bankAmountView, cashAmountView, bankLabelView, cashLabelView;
    /**
     * Months here are one-based, unlike Calendar and DatePicker, which count months from 0; these
     * values feed validateDateRange and the initial positions of the pickers.
     */
    private static int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    /**
     * fromDate and toDate are copied from the date views only on submit, and both report paths
     * send them exactly as copied.
     */
    String fromDate, toDate, defaultDate, selectedFirm, selectedRemark;
    String activityName = null;
    /**
     * Filled only by fetchVoucherReport, which clears it before each successful reply so rows from
     * an earlier query don't pile up.
     */
    private ArrayList<VoucherItem> vouchers;
    AutoCompleteAdapter autoAdapter;
    AutoCompleteTextView memberAutoComplete;
    ArrayList<FirmItem> memberList = null;
    private VoucherAdapter reportAdapter;
    Calendar calendar;
    Button submitButton;
    RecyclerView recyclerView;
    /**
     * An empty string means no member has been chosen. A suggestion click sets it, and a
     * successful loadVouchers or a submit with the member box empty resets it to empty.
     */
    String memberCode = "";
    /**
     * The three summary panels are only made visible by a successful loadVouchers;
     * fetchVoucherReport never touches them.
     */
    LinearLayout outstandingLayout,outstandingLayout1,outstandingLayout2;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    /**
     * Requests the report through VoucherReportRequest, which calls back with the parsed rows, and
     * judges success from UserSession's response code rather than from the list itself. Unlike
     * fetchVoucherReport, it leaves the vouchers field alone and fills the totals panel.
     */
    private void loadVouchers(final VoucherReportsInput activity,  final int wallettype) {
        if (BasePage.isNetworkConnected(activity)) {
            VouchersListener vouchersListener = new VouchersListener() {
                @Override
                public void onVouchersLoaded(ArrayList<VoucherItem> result) {

                    // A code of "0" means success; any other code hides the list and shows
                    // UserSession's message in an error dialog.
                    if (UserSession.getResponseCode().equals("0")) {
                        outstandingLayout.setVisibility(View.VISIBLE);
                        outstandingLayout1.setVisibility(View.VISIBLE);
                         outstandingLayout2.setVisibility(View.VISIBLE);
                        totalLabelView.setText("Total Payment Voucher");
                        // The totals come from static fields on VoucherReportRequest, not from the
                        // result list, so they show whatever that class last stored.
                        totalAmountView.setText(VoucherReportRequest.totalVoucherAmount);
                        cashAmountView.setText(String.valueOf(VoucherReportRequest.cashTotal));
                        bankAmountView.setText(String.valueOf(VoucherReportRequest.bankTotal));
                        // Wallet 2 relabels the two sub-totals with the dmr and othersales
                        // strings; every other wallet value uses the cash and bank payment labels.
                        if (selectedWallet == 2) {
                            cashLabelView.setText(getResources().getString(R.string.dmr));
                            bankLabelView.setText(getResources().getString(R.string.othersales));
                        } else {
                            cashLabelView.setText(getResources().getString(R.string.cash_payment));
                            bankLabelView.setText(getResources().getString(R.string.bank_payment));
                        }
                        // A fresh adapter and layout manager are attached on every load, replacing
                        // whatever the list showed before.
                        final VoucherAdapter adapter = new VoucherAdapter(result, VoucherReportsInput.this, VoucherReportsInput.this);

                        LinearLayoutManager llm = new LinearLayoutManager(VoucherReportsInput.this);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Clearing the member after a successful load means the next query covers
                        // all members unless a suggestion is picked again.
                        memberCode = "";
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        BasePage.showErrorDialog(activity, UserSession.getResponseMessage(), R.drawable.error);
                    }
                }
            };
            // Besides the range, member and wallet, the request gets the column names to read for
            // each voucher row; they match the keys fetchVoucherReport reads by hand.
            VoucherReportRequest myRequest = new VoucherReportRequest(activity, fromDate, toDate, vouchersListener, memberCode, wallettype, "VOUCHERNO", "MEMBERCODE", "FIRMNAME", "VOUCHERDATE", "REFNO", "AMOUNT", "REMARKS");
            myRequest.execute("GetVoucherReport");
        } else {
            BasePage.showErrorDialog(activity, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Builds the VREP request from the session credentials and the current memberCode,
     * selectedWallet, fromDate and toDate, posts it, and rebuilds the vouchers list from the
     * reply. The call is asynchronous, so the method returns before any result arrives, and all
     * later work happens in the listener.
     */
    public void fetchVoucherReport() {
        try {
            if (BasePage.isNetworkConnected(this)) {

                // A progress dialog is shown only when the member box is empty, but
                // dismissProgress is still called on every outcome of the request.
                if (memberAutoComplete.getText().toString().isEmpty()) {
                    BasePage.showProgressDialog(this);
                }
                // memberCode is empty when no member is chosen, which gives an empty MEMBERCODE
                // element, and WT carries selectedWallet as a plain number such as 1.
                String soapPackage = "<MRREQ><REQTYPE>VREP</REQTYPE><MOBILENO>" + UserSession.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD><MEMBERCODE>" + memberCode + "</MEMBERCODE>" + "<WT>" + selectedWallet + "</WT><FDT>" + fromDate + "</FDT><TDT>" + toDate + "</TDT></MRREQ>";
                // BasePage.buildSoapRequest wraps the package for the GetVoucherReport operation,
                // and the result is sent as the raw request body.
                String request = BasePage.buildSoapRequest(soapPackage, "GetVoucherReport");
                ANRequest.PostRequestBuilder androidNetworkingRequest = AndroidNetworking.post("https://www.app-backend.example/mServiceWSA/Service.asmx");
                androidNetworkingRequest.setContentType("application/soap+xml");
                androidNetworkingRequest.addByteBody(request.getBytes());
                androidNetworkingRequest.setPriority(Priority.HIGH);
                androidNetworkingRequest.setTag("GetVoucherReport");
                androidNetworkingRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        BasePage.dismissProgress();
                        BasePage.showErrorDialog(VoucherReportsInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The reply must parse to JSON holding an MRRESP object whose STCODE of 0
                        // marks success; a null parse result shows a parsing error instead.
                        JSONObject objJsonResp = BasePage.parseJsonObject(response);
                        if (objJsonResp != null) {
                            try {
                                JSONObject jsonObject = objJsonResp.getJSONObject("MRRESP");
                                if (jsonObject.getInt("STCODE") == 0) {
                                    if (vouchers.size() > 0) {
                                        vouchers.clear();
                                    }
                                    // STMSG may arrive as an array or as a single object, so both
                                    // shapes are read into the same VoucherItem fields; an array
                                    // of three entries gives three items, and a lone object gives
                                    // one.
                                    if (jsonObject.get("STMSG") instanceof JSONArray) {
                                        JSONArray jsonArr = jsonObject.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                                            VoucherItem voucher = new VoucherItem();
                                            voucher.setVoucherNo(jsonObj.getString("VOUCHERNO"));
                                            voucher.setMemberCode(jsonObj.getString("MEMBERCODE"));
                                            voucher.setFirmName(jsonObj.getString("FIRMNAME"));
                                            voucher.setVoucherDate(jsonObj.getString("VOUCHERDATE"));
                                            voucher.setRefNo(jsonObj.getString("REFNO"));
                                            voucher.setAmount(jsonObj.getString("AMOUNT"));
                                            voucher.setRemarks(jsonObj.getString("REMARKS"));
                                            vouchers.add(voucher);
                                        }
                                    } else {
                                        JSONObject jsonObj = jsonObject.getJSONObject("STMSG");
                                        VoucherItem voucher = new VoucherItem();
                                        voucher.setVoucherNo(jsonObj.getString("VOUCHERNO"));
                                        voucher.setMemberCode(jsonObj.getString("MEMBERCODE"));
                                        voucher.setFirmName(jsonObj.getString("FIRMNAME"));
                                        voucher.setVoucherDate(jsonObj.getString("VOUCHERDATE"));
                                        voucher.setRefNo(jsonObj.getString("REFNO"));
                                        voucher.setAmount(jsonObj.getString("AMOUNT"));
                                        voucher.setRemarks(jsonObj.getString("REMARKS"));
                                        vouchers.add(voucher);
                                    }
                                    // An empty list, for example from an empty STMSG array, hides
                                    // the RecyclerView instead of attaching an empty adapter.
                                    if (vouchers.size() > 0) {
                                        reportAdapter = new VoucherAdapter(vouchers, VoucherReportsInput.this, VoucherReportsInput.this);
                                        LinearLayoutManager llm = new LinearLayoutManager(VoucherReportsInput.this);
                                        recyclerView.setLayoutManager(llm);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(reportAdapter);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // On a non-zero STCODE, STMSG holds the message text. Only the
                                    // text Voucher Not Found, compared ignoring case, also hides
                                    // and empties the list; other errors leave earlier rows on
                                    // screen.
                                    BasePage.showErrorDialog(VoucherReportsInput.this, jsonObject.getString("STMSG"), R.drawable.error);
                                    if (jsonObject.getString("STMSG").equalsIgnoreCase("Voucher Not Found")) {
                                        recyclerView.setVisibility(View.GONE);
                                        if (vouchers.size() > 0) {
                                            vouchers.clear();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                BasePage.dismissProgress();
                            }
                        } else {
                            BasePage.showErrorDialog(VoucherReportsInput.this, "Data Parsing Error", R.drawable.error);
                        }
                        // Closes the dialog on every path through the response, including after
                        // the catch block, which has already dismissed it.
                        BasePage.dismissProgress();
                    }
                });
            } else {
                BasePage.showErrorDialog(this, this.getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void reload() {
        try {
            loadVouchers(this,  selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wallet chosen in showWalletSelection. The argument is not used; like reload, this
     * reloads with the current selectedWallet.
     */
    @Override
    public void onWalletSelected(int type) {
        try {
            loadVouchers(this,  selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // activity_name from the launching intent decides where back leads: Homepage and
        // VoucherEntry each finish this screen and restart their page with CLEAR_TOP. For any
        // other value nothing happens, since super.onBackPressed is not called.
        if (activityName.equals("Homepage")) {
            finish();
            Intent intenthome = new Intent(this, HomePage.class);
            intenthome.putExtra("backpage", "home");
            intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intenthome);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else if (activityName.equals("VoucherEntry")) {
            finish();
            Intent intenthome = new Intent(this, VoucherEntry.class);
            intenthome.putExtra("pagetype", "voucherentry");
            intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intenthome);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views, sets both dates to today, loads the member suggestions and wires the
        // pickers and the submit button; no report is requested until submit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger);
        showTitle(getResources().getString(R.string.txt_vouchersummary));
        // Wallet 1 is the default until the wallet chooser or submit changes it.
        selectedWallet = 1;
        memberList = new ArrayList<>();
        vouchers = new ArrayList<>();
        activityName = getIntent().getStringExtra("activity_name");

        fromDateView = (TextView) findViewById(R.id.setTrnFromdate);
        toDateView = (TextView) findViewById(R.id.setTrnTodate);
        recyclerView = (RecyclerView) findViewById(R.id.listTrnReport);
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);
        outstandingLayout = (LinearLayout) findViewById(R.id.outstandinglayout);
        totalAmountView = (TextView) findViewById(R.id.txt_ttvocheramt);
        totalLabelView = (TextView) findViewById(R.id.txt_tagamount);
        cashAmountView = (TextView) findViewById(R.id.txt_cashamount);
        bankAmountView = (TextView) findViewById(R.id.txt_bankamt);
        cashLabelView = (TextView) findViewById(R.id.cashamount);
        bankLabelView = (TextView) findViewById(R.id.bankamount);
        outstandingLayout1 = (LinearLayout) findViewById(R.id.outstandinglayout1);
        outstandingLayout2 = (LinearLayout) findViewById(R.id.outstandinglayout2);

        recyclerView.setVisibility(View.GONE);
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so for the fourth month it returns 3 and fromMonth stores
        // 4.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        // Day/month/year without zero padding, so day 7 of month 4 prints as 7/4/ followed by the
        // year.
        defaultDate = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(defaultDate);
        toDateView.setText(defaultDate);

        memberAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        // memberList comes from loadFirmList with an empty filter; if it is null, no adapter is
        // attached and no suggestions appear.
        memberList = loadFirmList(this, "");
        if (memberList != null) {
            autoAdapter = new AutoCompleteAdapter(this, R.layout.autocompletetextview_layout, memberList);
            // Suggestions appear only after three characters have been typed.
            memberAutoComplete.setThreshold(3);
            memberAutoComplete.setAdapter(autoAdapter);
        }
        memberAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion records the member's firm name, remark and code; of these,
                // only memberCode is sent with a request.
                if (autoAdapter.getCount() > 0) {
                    hideKeyboard(VoucherReportsInput.this);
                    FirmItem member = autoAdapter.getItem(position);
                    selectedFirm = member.getFirmName();
                    selectedRemark = member.getRemark();
                    memberCode = member.getMemberCode();
                }
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog preset to the stored from-date, passing fromMonth
                // - 1 because the picker expects 0-based months.
                fromDatePicker = new DatePickerDialog(VoucherReportsInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                        fromDay = dayOfMonth;
                        // The picker reports 0-based months, so adding 1 keeps the stored month
                        // one-based for validateDateRange.
                        fromMonth = monthOfYear + 1;
                        fromYear = year;
                        // Picker text ends with a space that the default text lacks, and that text
                        // is what submit copies into fromDate.
                        fromDateView.setText(new StringBuilder().append(fromDay).append("/").append(fromMonth).append("/").append(fromYear).append(" "));
                    }
                }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();

            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePicker = new DatePickerDialog(VoucherReportsInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                        toDay = dayOfMonth;
                        // Same conversion as the from-date picker: the picker's 0-based month plus
                        // 1.
                        toMonth = monthOfYear + 1;
                        toYear = year;
                        toDateView.setText(new StringBuilder().append(toDay).append("/").append(toMonth).append("/").append(toYear).append(" "));
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views start with today's date, so this error only appears if their text has
                // somehow been emptied.
                if (fromDateView.getText().toString().length() == 0 || toDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(VoucherReportsInput.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                } else {
                    // Typing a member and then erasing the box drops any code picked earlier, so
                    // the report covers all members.
                    if (memberAutoComplete.getText().toString().isEmpty()) {
                        memberCode = "";
                    }
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();
                    // The range is checked with the stored integers, not with the view text, and
                    // nothing is requested when the check fails.
                    if (validateDateRange(VoucherReportsInput.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                        try {
                            // A wallet count of 2 asks the user to choose between the two balances. Any
                            // other count queries wallet 1 directly.
                            if (UserSession.getWalletCount() == 2) {
                                final CharSequence[] walletsoptions = {"Prepaid & Dth Balance", "All Other services Balance"};
                                showWalletSelection(VoucherReportsInput.this, walletsoptions);
                            } else {
                                selectedWallet = 1;
                                fetchVoucherReport();
                            }
                        } catch (Exception e) {
                            // An exception from the wallet branch is swallowed here, and a
                            // CrashHandler is installed as the default uncaught-exception handler,
                            // which only affects later uncaught exceptions.
                            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherReportsInput.this));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog on pause keeps it from outliving the visible screen while a response
        // is still pending.
        BasePage.dismissProgress();
    }
}
