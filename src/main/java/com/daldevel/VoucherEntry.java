/*
 * Records a voucher for one member: an amount, date, remarks and a cash-or-bank payment mode,
 * posted to the server with the member code and wallet number. The member comes from the intent
 * extras when pagetype is "moutstanding". Otherwise it comes from picking a firm in the
 * autocomplete list, which leads through wallet selection to loading that member's balance and
 * outstanding into the top-up panel. Submit sends MemberVoucherEntry only after such a load has
 * set isMemberOutstanding, and it turns the payment mode name into an ID through
 * BasePage.paymentModeIds, which onCreate fills from the local table or the server. After success
 * the form resets, or in outstanding mode the outstanding report is reloaded and MemberOutstanding
 * is reopened.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.callbacks.SaleReportCallback;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.FirmItem;
import com.norvalia.model.SaleReportItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.PaymentModeLoader;
import com.norvalia.receipt.SaleReportRequest;
import com.norvalia.receipt.VoucherEntryRequest;
import com.daldevel.adapter.AutoCompleteAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class VoucherEntry extends BaseActivity implements WalletSelectionListener {

    EditText amountEdit;
    TextView voucherDateView, memberNameView, balanceLabelView, topupNameView, topupOutstandingView, topupMobileView, topupBalanceView, topupMemberCodeView;
    AutoCompleteTextView firmAutoComplete;
    EditText remarksEdit;
    Button submitButton;
    TextView removeVoucherView;
    /**
     * amountText, remarksText and voucherDateText are read fresh from the views on each submit;
     * voucherDateString holds only the first d/m/yyyy text shown at creation.
     */
    String amountText = "", remarksText = "", voucherDateText = "", voucherDateString;
    /**
     * paymentModeId is scratch for the table loop. amountValue is parsed only from non-empty text,
     * so on empty text it keeps an older value, but submit stops on the empty text first.
     */
    int amountValue, paymentModeId;
    /**
     * The default of 1 is always overwritten from the payment mode map before a voucher is sent.
     */
    int selectedPaymentModeId= 1;
    Calendar calendar;
    LinearLayout topupLayout;
    RadioButton cashRadio, onlineRadio;
    ArrayList<String> paymentModes;
    /**
     * Static, so shared by every instance of this activity. selected* hold the picked date with a
     * 1-based month, and saved* hold the creation date; both are passed to validateDateRange on
     * submit.
     */
    static int selectedYear, selectedMonth, selectedDay, savedYear, savedMonth, savedDay;
    ArrayList<FirmItem> firms = null;
    AutoCompleteAdapter firmAdapter;
    DbHelper dbHelper;
    Cursor cursor;
    /**
     * memberCode is the member sent in both the outstanding load and the voucher; an empty or null
     * value makes submit stop with "Firm name is not Valid".
     */
    String paymentModeName, memberMobile, memberFirmName, memberCode = "", pageType;
    /**
     * Set to true only by a successful outstanding load with check status "1", and cleared after a
     * successful firm-mode voucher; submit shows the selectWallet error while it is false.
     */
    boolean isMemberOutstanding = false;
    /**
     * Holds the member code cleared on back, so that MemberOutstanding can be reopened at that
     * member.
     */
    String previousMemberCode="";
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherentry);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_voucher));
        firmAutoComplete = findViewById(R.id.autoCompleteTextView1);
        final EditText refNoEdit = findViewById(R.id.refno);
        amountEdit = findViewById(R.id.voucher_amount);
        remarksEdit = findViewById(R.id.voucher_remarks);
        voucherDateView = findViewById(R.id.setVoucherdate);
        submitButton = findViewById(R.id.voucher_button);
        removeVoucherView = findViewById(R.id.removeVoucher);
        balanceLabelView = findViewById(R.id.txt_bal);
        memberNameView = findViewById(R.id.txt_membername);
        topupLayout = findViewById(R.id.topup_layout2);
        topupLayout.setVisibility(View.GONE);

        topupNameView = findViewById(R.id.topup_name);
        topupOutstandingView = findViewById(R.id.topup_outstanding);
        topupMobileView = findViewById(R.id.topup_mob);
        topupBalanceView = findViewById(R.id.topup_bal1);
        topupMemberCodeView = findViewById(R.id.topup_mcode);

        cashRadio = findViewById(R.id.rd_cash);
        onlineRadio = findViewById(R.id.rd_online);
        Intent intent = getIntent();
        // pagetype must be present, because pageType is compared with equals here, on submit and
        // on back press.
        memberCode = intent.getStringExtra("membercode");
        memberFirmName = intent.getStringExtra("memberfname");
        memberMobile = intent.getStringExtra("membermob");
        pageType = intent.getStringExtra("pagetype");

        paymentModes = new ArrayList<>();
        dbHelper = new DbHelper(this);
        // The cursor holds every row of the local payment mode table, read by the ID and
        // PaymentMode columns.
        cursor = dbHelper.getData(DbHelper.paymentModeTable);

        // The name-to-ID map is rebuilt here only when the local payment mode table has rows.
        // Otherwise the list is fetched from the server, whose reply rebuilds the map.
        if (cursor != null && cursor.getCount() > 0) {

            BasePage.paymentModeIds = new HashMap<>();

            // moveToFirst succeeds because the count is above zero; the do-while reads the first
            // row before advancing.
            cursor.moveToFirst();
            do {
                paymentModeId = cursor.getInt(cursor.getColumnIndex("ID"));
                paymentModeName = cursor.getString(cursor.getColumnIndex("PaymentMode"));

                paymentModes.add(paymentModeName);
                // A name that appears twice keeps the ID of the last row read.
                BasePage.paymentModeIds.put(paymentModeName, paymentModeId);

            } while (cursor.moveToNext());
        } else {
            loadPaymentModes();
        }


        // Outstanding mode already knows the member from the extras, so the firm picker is hidden
        // and the outstanding is loaded at once with check status "1", which fills the top-up
        // panel and enables submit.
        if (pageType.equals("moutstanding")) {
            firmAutoComplete.setVisibility(View.GONE);
            memberNameView.setVisibility(View.VISIBLE);
            memberNameView.setText(memberFirmName);
            try {
                if (BasePage.isNetworkConnected(VoucherEntry.this)) {
                    try {
                        loadMemberOutstanding(VoucherEntry.this, selectedWallet, "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception ex) {
                // Any exception here only installs the crash handler; it is not rethrown.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
            }
        } else {
            // Firm-picker mode starts on wallet 1 until a firm is chosen.
            selectedWallet = 1;
        }
        firmAutoComplete.requestFocus();

        firms = new ArrayList<>();

        // Get current date by calender
        calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March gives 2 and is kept as 3; the text has no zero
        // padding, so day 5 of month 3 shows as 5/3/ followed by the year.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedMonth = selectedMonth + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        savedYear = selectedYear;
        savedMonth = selectedMonth;
        savedDay = selectedDay;
        voucherDateString = savedDay + "/" + savedMonth + "/" + savedYear;
        voucherDateView.setText(voucherDateString);


        // The adapter is attached only for a non-null list; threshold 3 means suggestions appear
        // after three typed characters.
        firms = loadFirmList(VoucherEntry.this, "");
        if (firms != null) {
            firmAdapter = new AutoCompleteAdapter(VoucherEntry.this, R.layout.autocompletetextview_layout, firms);
            firmAutoComplete.setThreshold(3);
            firmAutoComplete.setAdapter(firmAdapter);
        }

        removeVoucherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity_name extra tells VoucherReportsInput which screen opened it.
                Intent input = new Intent(VoucherEntry.this, VoucherReportsInput.class);
                input.putExtra("activity_name", "VoucherEntry");
                startActivity(input);
            }
        });

        firmAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Guards getItem against an adapter with no rows.
                if(firmAdapter.getCount() > 0) {
                    hideKeyboard(VoucherEntry.this);

                    // Get selected item
                    FirmItem firm = firmAdapter.getItem(position);
                    //Get the member details from the selected item
                    memberFirmName = firm.getFirmName();
                    // These values replace any that came from the extras, so the member picked
                    // last is the one loaded and submitted.
                    memberMobile = firm.getMobile();
                    memberCode = firm.getMemberCode();

                    try {
                        // A wallet count of 2 lets the user choose between two balances, and the choice
                        // comes back through onWalletSelected. Every other count goes straight to
                        // wallet 1.
                        if (UserSession.getWalletCount() == 2) {
                            final CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};

                            showWalletSelection(VoucherEntry.this, items);
                        } else {
                            // onWalletSelected ignores its argument and loads with the
                            // selectedWallet field, so setting the field first is what makes
                            // wallet 1 the one loaded.
                            selectedWallet = 1;
                            onWalletSelected(1);
                        }
                    } catch (Exception ex) {
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                    }
                }

            }
        });

        voucherDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the last picked date, with the stored 1-based month turned
                // back into the picker's 0-based month.
                datePickerDialog = new DatePickerDialog(VoucherEntry.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // Store the picked date
                                selectedDay = dayOfMonth;
                                selectedMonth = monthOfYear + 1;
                                selectedYear = year;

                                // Show the picked date
                                voucherDateView.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear + " ");

                            }
                        }, selectedYear, selectedMonth - 1, selectedDay);

                // Display the DatePickerDialog
                datePickerDialog.show();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountText = amountEdit.getText().toString();
                if (amountText.length() != 0) {
                    // Text that is not a whole number, such as 12.5, makes parseInt throw here,
                    // before any check and outside the try below.
                    amountValue = Integer.parseInt(amountText);
                }

                // Only the cash radio is read; any other state is taken as Cash On Bank.
                String selectedPaymentMode;
                // Both names must be keys in BasePage.paymentModeIds; until the payment modes
                // are loaded, submit stops with an error.
                if (cashRadio.isChecked())
                    selectedPaymentMode = "Cash On Hand";
                else
                    selectedPaymentMode = "Cash On Bank";

                // Covers both a map that is not built yet and a map without this name.
                Integer paymentModeKey = BasePage.paymentModeIds == null ? null : BasePage.paymentModeIds.get(selectedPaymentMode);
                if (paymentModeKey == null) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.common_error), R.drawable.error);
                    return;
                }
                selectedPaymentModeId = paymentModeKey;

                // After a successful firm-mode voucher the date view is cleared, so the date check
                // below stops the next submit until a date is picked again.
                voucherDateText = voucherDateView.getText().toString();

                remarksText = remarksEdit.getText().toString();

                // Firm-picker mode first checks the firm text. Both modes then check amount,
                // date, remarks and a positive amount, in that order.
                if (!pageType.equals("moutstanding")) {
                    if (firmAutoComplete.getText().toString().length() == 0) {
                        BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                        firmAutoComplete.requestFocus();
                        return;
                    }
                }

                if (amountText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources()
                            .getString(R.string.plsenteramnt), R.drawable.error);
                    amountEdit.requestFocus();
                    return;
                }

                if (voucherDateText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources()
                            .getString(R.string.plsenterdate), R.drawable.error);
                    voucherDateView.requestFocus();
                    return;
                }

                if (remarksText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, "Please Enter Remarks", R.drawable.error);
                    remarksEdit.requestFocus();
                    return;
                }

                // Catches an amount such as 0 or -5 that passed the empty check.
                if (amountValue <= 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountEdit.requestFocus();
                    return;
                }

                // In firm-picker mode, typing a firm name without picking a suggestion leaves
                // memberCode empty, so the check stops here.
                if (memberCode == null || memberCode.isEmpty()) {
                    BasePage.showErrorDialog(VoucherEntry.this, "Firm name is not Valid", R.drawable.error);
                    firmAutoComplete.requestFocus();
                    return;
                }

                try {
                    // The flag belongs to the member whose outstanding was loaded last; without it
                    // the voucher is not sent.
                    if (isMemberOutstanding) {
                        if (BasePage.isNetworkConnected(VoucherEntry.this)) {
                            // Receives the picked date and the saved creation date with mode
                            // "validatebothFromToDate"; the request is sent only when it returns
                            // true.
                            if (validateDateRange(VoucherEntry.this, VoucherEntry.selectedMonth, VoucherEntry.selectedYear,
                                    VoucherEntry.selectedDay, savedMonth, savedYear, savedDay, "validatebothFromToDate")) {

                                new VoucherEntryRequest(VoucherEntry.this, new StringResultCallback() {
                                    public void onResult(String responseStatus) {
                                        // Success is read from UserSession rather than from the
                                        // callback argument; "0" means success here, as in the
                                        // other handlers.
                                        if (UserSession.getResponseStatus().equals("0")) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(VoucherEntry.this);
                                            builder.setTitle(R.string.app_name);
                                            builder.setMessage(UserSession.getResponseMessage());

                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // The balance update is sent before either branch
                                                    // runs.
                                                    BasePage.sendBalanceUpdate(VoucherEntry.this);

                                                    if (pageType.equals("moutstanding")) {
                                                        if (BasePage.isNetworkConnected(VoucherEntry.this)) {
                                                            // Reloads the outstanding report for the selected
                                                            // wallet with an empty member code, then reopens
                                                            // MemberOutstanding at this member and finishes this
                                                            // screen.
                                                            new SaleReportRequest(VoucherEntry.this, new SaleReportCallback() {
                                                                @Override
                                                                public void onResult(ArrayList<SaleReportItem> rows) {
                                                                    if (UserSession.getResponseStatus().equals("0")) {
                                                                        Intent intent = new Intent(VoucherEntry.this, MemberOutstanding.class);
                                                                        intent.putExtra("position", memberCode);
                                                                        startActivity(intent);
                                                                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                                        finish();
                                                                    } else {
                                                                        BasePage.showErrorDialog(VoucherEntry.this, UserSession.getResponseMessage(), R.drawable.error);
                                                                    }
                                                                }
                                                            }, "", selectedWallet, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED",
                                                                    "DEBIT", "OUTSTANDING").load("GetMemberOutstanding");
                                                        } else {
                                                            BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                        }
                                                    } else {
                                                        // Clearing the member and the flag means the next
                                                        // voucher needs a new firm pick and a new
                                                        // outstanding load.
                                                        memberCode = "";
                                                        isMemberOutstanding = false;

                                                        // reset the all components
                                                        firmAutoComplete.setText("");
                                                        voucherDateView.setText("");
                                                        amountEdit.setText("");
                                                        remarksEdit.setText("");

                                                        topupLayout.setVisibility(View.GONE);

                                                        selectedWallet = 1;

                                                        // calendar is the instance made in onCreate, so
                                                        // these reset to the creation date and not to the
                                                        // current time.
                                                        selectedYear = calendar.get(Calendar.YEAR);
                                                        selectedMonth = calendar.get(Calendar.MONTH);
                                                        selectedMonth = selectedMonth + 1;
                                                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                        savedYear = selectedYear;
                                                        savedMonth = selectedMonth;
                                                        savedDay = selectedDay;

                                                        firmAutoComplete.requestFocus();
                                                    }
                                                }
                                            });

                                            builder.show();
                                        } else {
                                            BasePage.showErrorDialog(VoucherEntry.this, UserSession.getResponseMessage(), R.drawable.error);
                                        }
                                    }
                                }, memberCode, "", amountText, voucherDateText, remarksText, (selectedWallet + ""),
                                        String.valueOf(selectedPaymentModeId), "").submit("MemberVoucherEntry");
                            }
                        } else {
                            BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } else {
                        BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                    }
                } catch (Exception ex) {
                    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                }
            }
        });
    }

    /**
     * Fallback used when the local payment mode table is empty. It replaces the paymentModes list,
     * and the loader refills BasePage.paymentModeIds from the same reply.
     */
    void loadPaymentModes() {
        try {
            // The reply arrives later through the callback, so until then paymentModes stays empty
            // and submit fails on the payment mode lookup.
            new PaymentModeLoader(this, new PaymentModeCallback() {
                @Override
                public void onPaymentModes(ArrayList<String> paymentModes) {
                    VoucherEntry.this.paymentModes = paymentModes;
                }
            }, "ID", "NAME", true).fetch("GetPaymentMode");
        } catch (Exception ex) {
            ex.printStackTrace();
            // After printing the stack trace only the crash handler is installed; paymentModes
            // stays as it was.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    /**
     * wallet is the wallet number sent with the request. checkStatus "1" fills the top-up
     * panel and enables submit. Any other value returns to MemberOutstanding with
     * previousMemberCode.
     */
    private void loadMemberOutstanding(Context context, int wallet, String checkStatus) {

        // The context parameter is not read; the activity itself is passed to the request and the
        // dialogs.
        if (BasePage.isNetworkConnected(VoucherEntry.this)) {

            new SaleReportRequest(VoucherEntry.this, new SaleReportCallback() {
                @Override
                public void onResult(ArrayList<SaleReportItem> rows) {
                    if (UserSession.getResponseStatus().equals("0")) {
                        if (checkStatus.equals("1")) {
                            isMemberOutstanding = true;

                            // Labels follow the selectedWallet field rather than the wallet
                            // parameter. With wallet 2 the radios read DMR and other sales, but
                            // submit still maps them to Cash On Hand and Cash On Bank.
                            if (selectedWallet == 2) {
                                balanceLabelView.setText("DMR Bal");
                                cashRadio.setText(getResources().getText(R.string.dmr));
                                onlineRadio.setText(getResources().getText(R.string.othersales));
                            } else {
                                balanceLabelView.setText(R.string.balance);
                                onlineRadio.setText(getResources().getString(R.string.online));
                                cashRadio.setText(getResources().getText(R.string.cash));
                            }

                            topupNameView.setText(memberFirmName);
                            topupMobileView.setText(memberMobile);
                            // Balance and outstanding come only from the first row, so a success
                            // reply must carry at least one row.
                            topupBalanceView.setText(rows.get(0).getBalance());
                            topupMemberCodeView.setText(memberCode);
                            topupOutstandingView.setText(rows.get(0).getOutstanding());
                            topupLayout.setVisibility(View.VISIBLE);
                        } else {
                            Intent intent = new Intent(VoucherEntry.this, MemberOutstanding.class);
                            intent.putExtra("position", previousMemberCode);
                            // CLEAR_TOP brings back an existing MemberOutstanding in the task and
                            // closes the activities above it, this one included.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        }
                    } else {
                        BasePage.showErrorDialog(VoucherEntry.this, UserSession.getResponseMessage(), R.drawable.error);
                    }
                }
            }, memberCode, wallet, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED",
                    "DEBIT", "OUTSTANDING").load("GetMemberOutstanding");
        } else {
            BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }

    @Override
    public void onWalletSelected(int walletIndex) {
        try {
            // walletIndex is not used; the load uses the selectedWallet field at the time of the
            // call.
            loadMemberOutstanding(VoucherEntry.this, selectedWallet, "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBackPressed() {
        // memberCode is moved to previousMemberCode and cleared, so the status "0" load asks
        // without a member and, on success, reopens MemberOutstanding at the saved code. Neither
        // branch calls super.onBackPressed, so this activity does not finish itself here.
        if(pageType.equals("moutstanding")){
            previousMemberCode = memberCode;
            memberCode = "";
            loadMemberOutstanding(VoucherEntry.this, selectedWallet, "0");
        }else {
            // Firm-picker mode returns to HomePage with backpage "home", clearing the activities
            // above it.
            Intent intent = new Intent(VoucherEntry.this, HomePage.class);
            intent.putExtra("backpage", "home");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }
}
