/*
 * Transfers an amount from the user's wallet to one member whose details arrive in the starting
 * intent. onCreate reads those details. With two wallets it asks the user to pick one; otherwise
 * it chooses wallet 1 directly. onWalletSelected sets the balance label, and
 * fetchMemberOutstanding loads the member's balance and outstanding into the details panel and
 * sets memberLoaded. Submit checks the amount, the PIN when required, and memberLoaded, then asks
 * for confirmation. CONFIRM sends the transfer through BalanceLoader. The success dialog's OK
 * refreshes the member list and returns to TopupTransferFirst. State shared across these steps:
 * memberCode, amount, the inherited selectedWallet and balanceLabel.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.callbacks.MemberResultCallback;
import com.norvalia.callbacks.SaleReportCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.MemberItem;
import com.norvalia.model.SaleReportItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.receipt.MemberListRequest;
import com.norvalia.receipt.SaleReportRequest;
import com.daldevel.adapter.TopupTransferFirst;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopupTransfer extends BaseActivity implements WalletSelectionListener
{
    TextView memberNameText;
    EditText amountEdit;
    EditText smsPinEdit;
    Button submitButton;
    /**
     * Keeps the last parsed amount between clicks. Submit reparses it whenever the field has text.
     */
    double amount;
    AlertDialog.Builder confirmDialog;
    AlertDialog.Builder successDialog;
    String memberMobile, memberFirmName, memberCode;
    /**
     * Stays false until the outstanding request succeeds; submit refuses to continue before that.
     */
    boolean memberLoaded = false;
    TextView nameText;
    TextView mobileText;
    TextView outstandingText;
    TextView memberCodeText;
    TextView balanceText;
    String pageType;
    LinearLayout detailsLayout;
    TextView balanceValueText;
    /**
     * Chosen per wallet and reused in the details panel and the confirmation message.
     */
    String balanceLabel;
    String checkFlag;
    CheckBox voucherCheck;
    /**
     * Set to "1" or "0" from the voucher checkbox on each submit.
     */
    String voucherFlag = "";

    /**
     * Sends memberCode and the wallet to "GetMemberOutstanding". On status "0" it fills the panel
     * from the first returned row only, so a successful response must contain at least one row.
     */
    private void fetchMemberOutstanding(Context context, int wallet)
    {
        if (isNetworkConnected(this))
        {
            new SaleReportRequest(this, new SaleReportCallback() {
                @Override
                public void onResult(ArrayList<SaleReportItem> rows) {
                    if (UserSession.getResponseStatus().equals("0")) {
                        memberLoaded = true;

                        balanceValueText.setText(balanceLabel);
                        nameText.setText(memberFirmName);
                        mobileText.setText(memberMobile);
                        balanceText.setText(rows.get(0).getBalance());
                        memberCodeText.setText(memberCode);
                        outstandingText.setText(rows.get(0).getOutstanding());

                        detailsLayout.setVisibility(View.VISIBLE);

                    } else {
                        BasePage.showErrorDialog(TopupTransfer.this, UserSession.getResponseMessage(), R.drawable.error);
                        return;
                    }
                }
            }, memberCode, wallet, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING").load("GetMemberOutstanding");
        }
        else
        {
            // Without a network connection the panel stays hidden and memberLoaded stays false.
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
    }

    /**
     * Cancelling wallet selection leaves memberLoaded false, so a later submit shows the
     * selectWallet error.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Reads the inherited selectedWallet field rather than walletID, so that field must already be
     * set, as onCreate does for the single-wallet case. Wallet 2 uses the dmr_bal label; any other
     * wallet uses the plain balance label.
     */
    @Override
    public void onWalletSelected(int walletID) {
        try {
            Log.d("Selected Wallet", "" + selectedWallet);
            balanceLabel = (selectedWallet == 2) ? getResources().getString(R.string.dmr_bal) : getResources().getString(R.string.balance);
            fetchMemberOutstanding(TopupTransfer.this, selectedWallet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // A pageType of "topuptransfer" returns to TopupTransferFirst; any other value returns to
        // LowBalanceMemList. Either way memberCode is passed as "position".
        if (pageType.equals("topuptransfer"))
        {
            i = new Intent(this, TopupTransferFirst.class);
        }
        else
        {
            i = new Intent(this, LowBalanceMemList.class);
        }

        i.putExtra("position", memberCode);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topuptransfer);

        // Installs CrashHandler as the default handler only if one is not already in place.
        if( !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setupToolbar();
        showTitle(getResources().getString(R.string.txt_topup));
        final DbHelper db = new DbHelper(this);

        Intent intent = getIntent();
        String membername = intent.getStringExtra("membername");
        memberCode = intent.getStringExtra("membercode");
        memberFirmName = intent.getStringExtra("memberfname");
        String memberDiscount = intent.getStringExtra("memberdiscount");
        memberMobile = intent.getStringExtra("membermob");
        String membercurrentBalance = intent.getStringExtra("memberbalance");
        pageType = intent.getStringExtra("pagetype");
        checkFlag = intent.getStringExtra("ischeck");

        String selectedposition = String.valueOf(intent.getIntExtra("selectedposition", 0));

        detailsLayout = (LinearLayout) findViewById(R.id.topup_layout2);

        memberNameText = (TextView) findViewById(R.id.membername);

        List<MemberItem> customerList = new ArrayList<MemberItem>();
        Map<String, MemberItem> mappedCustomer = new HashMap<String, MemberItem>();

        amountEdit = (EditText) findViewById(R.id.topup_amnt);
        submitButton = (Button) findViewById(R.id.button);
        smsPinEdit = (EditText) findViewById(R.id.smspin);

        confirmDialog = new AlertDialog.Builder(this);
        successDialog = new AlertDialog.Builder(this);

        nameText = (TextView) findViewById(R.id.topup_name);
        mobileText = (TextView) findViewById(R.id.topup_mob);
        balanceText = (TextView) findViewById(R.id.topup_bal1);
        memberCodeText = (TextView) findViewById(R.id.topup_mcode);
        outstandingText = (TextView) findViewById(R.id.topup_outstanding);
        balanceValueText = (TextView) findViewById(R.id.txt_bal);

        voucherCheck = (CheckBox) findViewById(R.id.generate_voucher);

        // The SMS PIN field is shown only when the session requires a PIN; submit checks it under
        // the same condition.
        if (UserSession.isPinRequired())
            smsPinEdit.setVisibility(View.VISIBLE);
        else
            smsPinEdit.setVisibility(View.GONE);

        memberNameText.setText(memberFirmName);

        // The voucher box starts checked only when the intent's "ischeck" extra equals "true".
        voucherCheck.setChecked(checkFlag.equals("true"));

        try
        {
            // With exactly two wallets the choice arrives later through onWalletSelected. Any
            // other count uses wallet 1 and loads the member at once.
            if (UserSession.getWalletCount() == 2) {
                showWalletSelection(TopupTransfer.this, new CharSequence[] {"Prepaid & Dth Balance", "All Other services Balance"});
            }
            else {
                selectedWallet = 1;
                onWalletSelected(selectedWallet);
            }
        }
        catch (Exception ex) {
            // A failure here only reinstalls CrashHandler; the member panel may stay unloaded.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // The amount is parsed only when the field is not empty. An empty field is
                // rejected by the next check, so a stale amount is never used; text that is no
                // number, such as ".", counts as 0 and gets the invalid-amount message.
                if (!amountEdit.getText().toString().isEmpty())
                {
                    try {
                        amount = Double.parseDouble(amountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }

                if (amountEdit.getText().toString().isEmpty()) {
                    BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountEdit.requestFocus();
                } else if (amount <= 0.0) {
                    BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountEdit.requestFocus();
                }
                else {
                    //check pin based on setting
                    if (UserSession.isPinRequired()) {
                        String smspin = smsPinEdit.getText().toString();

                        // A PIN that fails validatePin stops the submit with
                        // BasePage.pinErrorMessage.
                        if (!validatePin(TopupTransfer.this, smspin)) {
                            BasePage.showErrorDialog(TopupTransfer.this, BasePage.pinErrorMessage, R.drawable.error);
                            smsPinEdit.requestFocus();
                            return;
                        }
                    }

                    voucherFlag = (voucherCheck.isChecked()) ? "1" : "0";

                    // Checked after the amount and PIN, so those errors are reported before a
                    // missing wallet selection.
                    if (!memberLoaded) {
                        BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                        return;
                    }

                    // The amount is printed as a double, so input "50" shows as "50.0". The
                    // balance shown is the one loaded for the selected wallet.
                    String message = "Are you sure you want to transfer money? \n"
                            + "MCode : " + memberCode + "\n"
                            + "Firm : " + memberFirmName + "\n"
                            + "Amount : " + amount + "\n"
                            + balanceLabel + " : " + balanceText.getText();

                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(message);
                    confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            try {
                                if (isNetworkConnected(TopupTransfer.this)) {
                                    // Sends memberCode, amount, selectedWallet, voucherFlag and
                                    // fixed arguments to the "TopupTransfer" method. Success is
                                    // judged from UserSession's status, not from the returned
                                    // balance.
                                    new BalanceLoader(TopupTransfer.this, new StringResultCallback() {
                                        @Override
                                        public void onResult(String balance) {
                                            if ("0".equals(UserSession.getResponseStatus())) {
                                                successDialog.setTitle(R.string.app_name);
                                                successDialog.setMessage(UserSession.getResponseMessage());
                                                successDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dismissProgress();

                                                        // sendBalanceUpdate runs once before the success
                                                        // dialog appears and again when OK is pressed.
                                                        sendBalanceUpdate(TopupTransfer.this);
                                                        try {
                                                            // Reloads the member list through "GetMemberList".
                                                            // The returned items are not read here; the callback
                                                            // only navigates back to TopupTransferFirst with
                                                            // memberCode.
                                                            new MemberListRequest(TopupTransfer.this, new MemberResultCallback() {
                                                                @Override
                                                                public void onResult(ArrayList<MemberItem> memberItems) {

                                                                    Intent i = new Intent(TopupTransfer.this, TopupTransferFirst.class);
                                                                    i.putExtra("position", memberCode);
                                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(i);
                                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                                                                }
                                                            }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").load("GetMemberList");

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });

                                                sendBalanceUpdate(TopupTransfer.this);
                                                // The success dialog cannot be cancelled, so OK is
                                                // the only way out and the reload and navigation
                                                // always happen.
                                                successDialog.setCancelable(false);
                                                successDialog.show();
                                            } else {
                                                BasePage.showErrorDialog(
                                                        TopupTransfer.this,
                                                        UserSession.getResponseMessage(),
                                                        R.drawable.error);
                                            }
                                        }
                                    }, memberCode, amount, selectedWallet, voucherFlag, "", "BALANCE", "DISCOUNT", "TRUE").load("TopupTransfer");
                                } else {
                                    BasePage.showErrorDialog(TopupTransfer.this,
                                            getResources().getString(R.string.checkinternet),
                                            R.drawable.error);
                                    return;
                                }
                            } catch (Exception ex) {
                                // A failure while sending reinstalls CrashHandler and prints the
                                // error; no message is shown to the user.
                                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupTransfer.this));
                                ex.printStackTrace();
                            }
                        }
                    });

                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // The confirmation can be closed only through CONFIRM or CANCEL.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress indicator still showing when the screen pauses.
        BasePage.dismissProgress();
    }
}
