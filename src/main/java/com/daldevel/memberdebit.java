/*
 * Runs the member debit screen in four steps. The user picks a member from an auto-complete list;
 * the submit button checks the member, the amount and the PIN. If the user has two wallets, they
 * choose one; otherwise wallet 1 is used. onWalletSelected then asks for confirmation and sends
 * MemberDebit. The chosen member, the parsed amount and the wallet are kept in fields between
 * these steps. After a successful debit, the balance update is sent on, and OK clears the form and
 * reloads the member list.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.callbacks.MemberResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.FirmItem;
import com.norvalia.model.MemberItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.receipt.MemberListRequest;
import com.daldevel.adapter.AutoCompleteAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

/**
 * Member debit: takes an amount back from a member below the user into the user's chosen wallet
 * (MemberDebit through BalanceLoader: NUMBER = member code, AMT, WT; the reply carries the user's
 * new BALANCE and DISCOUNT). The member list is loaded again afterwards so the member's balance
 * in the local list is current.
 */
public class memberdebit extends BaseActivity implements WalletSelectionListener {

    AutoCompleteTextView memberInput;
    AutoCompleteAdapter memberAdapter;
    TextView memberDetails;
    EditText amountInput, pinInput;
    Button submitButton;
    /**
     * An empty memberCode means no member is chosen; the submit check relies on that, and
     * reloadMembers resets both fields to empty.
     */
    String memberCode = "", memberFirm = "";
    /**
     * Assigned inside the validation chain on submit and read later by the confirm dialog and the
     * request.
     */
    double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberdebit);
        // The crash handler is installed only when it is not already the default, so repeated
        // screens do not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        // The title is the one the home page chose for the user's member type.
        if (AppStrings.memberDebitTitle == null) {
            if (UserSession.getMemberType().equals("1"))
                AppStrings.memberDebitTitle = getResources().getString(R.string.lbl_sdmemberdebit);
            else if (UserSession.getMemberType().equals("2"))
                AppStrings.memberDebitTitle = getResources().getString(R.string.lbl_memberdtdebit);
            else
                AppStrings.memberDebitTitle = getResources().getString(R.string.txt_mdebit);
        }
        showTitle(AppStrings.memberDebitTitle);

        memberInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        memberDetails = (TextView) findViewById(R.id.md_details);
        amountInput = (EditText) findViewById(R.id.md_amount);
        pinInput = (EditText) findViewById(R.id.smspin);
        submitButton = (Button) findViewById(R.id.btn_md_submit);
        // The PIN field is shown only when the session requires a PIN, and the submit check uses
        // the same condition.
        pinInput.setVisibility(UserSession.isPinRequired() ? View.VISIBLE : View.GONE);
        showMembers();

        memberInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(memberdebit.this);
                // Taken from the adapter at the tapped position, which indexes the current
                // suggestions; this sets the member used by submit.
                FirmItem member = memberAdapter.getItem(position);
                memberCode = member.getMemberCode();
                memberFirm = member.getFirmName();
                memberDetails.setText("MCode : " + memberCode + "\nFirm : " + memberFirm + "\nMobile : " + member.getMobile());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountText = amountInput.getText().toString();
                // Checks run in order, and the first failure shows its message and stops: member,
                // then empty amount, then a value of zero or less, then the PIN.
                if (memberCode.isEmpty()) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsselectmember), R.drawable.error);
                } else if (amountText.isEmpty()) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                } else if ((amount = Double.parseDouble(amountText)) <= 0) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                } else if (UserSession.isPinRequired() && !validatePin(memberdebit.this, pinInput.getText().toString())) {
                    BasePage.showErrorDialog(memberdebit.this, BasePage.pinErrorMessage, R.drawable.error);
                } else if (UserSession.getWalletCount() == 2) {
                    showWalletSelection(memberdebit.this, new CharSequence[]{"Prepaid & Dth Balance", "All Other services Balance"});
                } else {
                    // With a single wallet, wallet 1 is stored in the inherited selectedWallet and
                    // the confirmation follows at once.
                    selectedWallet = 1;
                    onWalletSelected(selectedWallet);
                }
            }
        });
    }

    void showMembers() {
        ArrayList<FirmItem> members = loadFirmList(this, "");
        memberAdapter = new AutoCompleteAdapter(this, R.layout.autocompletetextview_layout, members);
        memberInput.setThreshold(1);
        memberInput.setAdapter(memberAdapter);
    }

    @Override
    public void onWalletSelected(final int wallet) {
        // Not cancelable, so the dialog ends only through CANCEL, which does nothing, or CONFIRM.
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(R.string.app_name);
        confirm.setIcon(R.drawable.confirmation);
        confirm.setMessage("Are you sure you want to debit the member? \nMCode : " + memberCode + "\nFirm : " + memberFirm
                + "\nAmount : " + amount);
        confirm.setCancelable(false);
        confirm.setNegativeButton("CANCEL", null);
        confirm.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The connection is checked only after confirming, so going offline while the
                // dialog is open still stops the request.
                if (!BasePage.isNetworkConnected(memberdebit.this)) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // Sends the member code, amount and wallet, and names BALANCE and DISCOUNT as the
                // fields to read from the reply.
                new BalanceLoader(memberdebit.this, new StringResultCallback() {
                    @Override
                    public void onResult(String balance) {
                        // A status code of "0" means the debit succeeded; any other code shows the
                        // server's message and leaves the form filled in.
                        if (UserSession.getStatusCode().equals("0")) {
                            // Sends out the new balance now held in UserSession before the success
                            // dialog shows it.
                            sendBalanceUpdate(memberdebit.this);
                            AlertDialog.Builder done = new AlertDialog.Builder(memberdebit.this);
                            done.setTitle(R.string.app_name);
                            done.setMessage(UserSession.getStatusMessage() + "\n Balance: " + UserSession.getBalance());
                            done.setCancelable(false);
                            done.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The form is cleared and the members reloaded only after the
                                    // user presses OK.
                                    reloadMembers();
                                }
                            });
                            done.show();
                        } else {
                            BasePage.showErrorDialog(memberdebit.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                }, memberCode, amount, wallet, "", "", "BALANCE", "DISCOUNT", "TRUE").load("MemberDebit");
            }
        });
        confirm.show();
    }

    /**
     * The member's balance changed on the server; the local member list is loaded again and the
     * form cleared.
     */
    void reloadMembers() {
        // The member and amount are cleared first, so a second submit needs a fresh choice of
        // member.
        memberCode = "";
        memberFirm = "";
        memberInput.setText("");
        memberDetails.setText("");
        amountInput.setText("");
        pinInput.setText("");
        // The callback ignores the list it receives and rebuilds the suggestions through
        // showMembers, which reads loadFirmList again.
        new MemberListRequest(this, new MemberResultCallback() {
            @Override
            public void onResult(ArrayList<MemberItem> members) {
                showMembers();
            }
        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").load("GetMemberList");
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP returns to the existing HomePage and closes the screens above it, and the
        // "backpage" extra tells HomePage where the user came from.
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog still open from a pending request, so it does not outlive
        // the paused screen.
        BasePage.dismissProgress();
    }
}
