/*
 * Backs a grid of service tiles. Each row shows an item's title and icon, and tapping a row sends
 * the user to the screen, dialog or server request that matches the tile's label. The click
 * handler tests the title against string resources in one long if-else chain. Most branches only
 * build an Intent, which a shared block at the end starts before finishing the host Activity with
 * a slide transition. Branches that need a server reply (mini statement, member outstanding, topup
 * request list) call a loader and navigate from its callback instead, returning early. The wallet
 * for the outstanding report lives in the static BaseActivity.selectedWallet, which
 * showWalletSelection reads and writes.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.beans.TopupRequestItem;
import com.norvalia.model.UserSession;
import com.norvalia.callbacks.TopupRequestCallback;
import com.norvalia.receipt.TopupRequestLoader;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.EcommReportInput;
import com.ecommerce.modulelib.EcommerceLauncher;
import com.daldevel.Addoutstanding;
import com.daldevel.BankDetailsActivity;
import com.daldevel.BaseActivity;
import com.daldevel.DTH;
import com.daldevel.DTHActivation_connection;
import com.daldevel.DiscountMatrix;
import com.daldevel.IcIcIUPI;
import com.daldevel.LastRecharge;
import com.daldevel.LowBalanceMemList;
import com.daldevel.MemberDiscLedgerReportInput;
import com.daldevel.MemberLedger;
import com.daldevel.MemberOutstanding;
import com.daldevel.MyLedger;
import com.daldevel.NPPMTHomePage;
import com.daldevel.New_KYCUpload;
import com.daldevel.NotificationList;
import com.daldevel.OSerRptInput;
import com.daldevel.OtherSalesRepot;
import com.daldevel.Postpaid;
import com.daldevel.Prepaid;
import com.daldevel.R;
import com.daldevel.RedeemDiscountDialog;
import com.daldevel.Registration;
import com.daldevel.SelfBankMaster;
import com.daldevel.TopupList;
import com.daldevel.TopupReceiveList;
import com.daldevel.TopupRequest;
import com.daldevel.TopupRequestList;
import com.daldevel.TransactionReportInput;
import com.daldevel.TransactionStatus;
import com.daldevel.UtilityServices;
import com.daldevel.Utility_operator;
import com.daldevel.VoucherEntry;
import com.daldevel.VoucherReportsInput;
import com.daldevel.WalletTransfer;
import com.daldevel.memberdebit;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

/**
 * Binds each item to a gridview_row cell. All navigation decisions are made at click time inside
 * the listener attached in onBindViewHolder.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * Stored as the caller's own list reference. Any later change the caller makes to it shows up
     * both in getItemCount and in the click handler's title lookup.
     */
    private ArrayList<com.norvalia.model.ServiceItem> items;
    /**
     * The click branches cast this to Activity to start screens, finish and get a FragmentManager.
     * The BBPS branch casts it to an action listener type. Passing any other kind of Context makes
     * those branches throw ClassCastException.
     */
    private Context context;

    /**
     * Keeps both references as given. Nothing is copied and no list is created, so a null list
     * fails only later, in getItemCount or onBindViewHolder.
     */
    public ServiceAdapter(Context context, ArrayList<com.norvalia.model.ServiceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. Attaching
        // it here too would add the same view twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gridview_row, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // Uses the bind-time position only to fill the title and icon. The click handler looks the
        // item up again when the click happens.
        com.norvalia.model.ServiceItem item = items.get(position);

        holder.title.setText(item.getTitle());
        // getIcon must return a drawable resource id, since setImageResource resolves it from the
        // app's resources.
        holder.icon.setImageResource(item.getIcon());

        // The listener goes on the whole row (root is the inflated itemView), so a tap anywhere in
        // the cell counts. A new listener replaces the old one on every bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branch on the label text read from items when the click happens, through
                // holder.getAdapterPosition(), rather than on the position captured at bind time. Every branch
                // below compares this text with a localized string resource, so renaming a
                // resource or giving two resources the same text changes which screen opens. The
                // first matching branch wins.
                Intent it = null;
                String ItemText = items.get(holder.getAdapterPosition()).getTitle();
                /*ACTIVITY TO REDIRECT-------------------*/
                if (ItemText.equals(context.getResources().getString(R.string.lbl_prepaid))) {
                    // Prepaid and DTH get no extras. Their screens receive only the class to open.
                    it = new Intent(context, Prepaid.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_dth))) {
                    it = new Intent(context, DTH.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_postpaid))) {
                    // Postpaid and the bill-payment tiles below all pass the same pair of extras.
                    // TAG is the visible label and src is a service id read from a separate string
                    // resource. The receiving screen gets both as plain strings.
                    it = new Intent(context, Postpaid.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_postpaid));
                    it.putExtra("src", context.getResources().getString(R.string.postpaidserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_electricity))) {
                    // Most utility tiles open the same UtilityServices screen, told apart only by
                    // TAG and src. For example, electricity sends TAG = text of lbl_electricity
                    // and src = text of electricityserviceid. A new utility needs both resources
                    // plus a branch here.
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_electricity));
                    it.putExtra("src", context.getResources().getString(R.string.electricityserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_landline))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_landline));
                    it.putExtra("src", context.getResources().getString(R.string.landserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_gas))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_gas));
                    it.putExtra("src", context.getResources().getString(R.string.gasserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_loanemi))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_loanemi));
                    it.putExtra("src", context.getResources().getString(R.string.loanserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_education))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_education));
                    it.putExtra("src", context.getResources().getString(R.string.educationserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_cabletv))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_cabletv));
                    it.putExtra("src", context.getResources().getString(R.string.cabletvserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_helthinsurance))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_helthinsurance));
                    it.putExtra("src", context.getResources().getString(R.string.helthinsserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_lifeinsurance))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_lifeinsurance));
                    it.putExtra("src", context.getResources().getString(R.string.lifeinsurance));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_municipaltax))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_municipaltax));
                    it.putExtra("src", context.getResources().getString(R.string.municipantax));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_hospital))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_hospital));
                    it.putExtra("src", context.getResources().getString(R.string.hospitalserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_subscription))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_subscription));
                    it.putExtra("src", context.getResources().getString(R.string.subscriptionserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_lpggas))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_lpggas));
                    it.putExtra("src", context.getResources().getString(R.string.lpggasserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_housingsociety))) {
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_housingsociety));
                    it.putExtra("src", context.getResources().getString(R.string.housingsocietyserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_bbps))) {
                    ((com.norvalia.callback.ActionListener) context).onAction(0);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_educationfee))) {//other utility
                    // From here the branches marked other utility follow the same UtilityServices
                    // pattern. Each pairs its label resource with its own service id resource.
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_educationfee));
                    it.putExtra("src", context.getResources().getString(R.string.educationfeeserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_water))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_water));
                    it.putExtra("src", context.getResources().getString(R.string.waterserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_insurance))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_insurance));
                    it.putExtra("src", context.getResources().getString(R.string.insuranceserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.emicollection))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.emicollection));
                    it.putExtra("src", context.getResources().getString(R.string.emiserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_internet))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_internet));
                    it.putExtra("src", context.getResources().getString(R.string.internetserviceid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lab_loaninstall))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lab_loaninstall));
                    it.putExtra("src", context.getResources().getString(R.string.loaninsallserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl__broadbandbill))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl__broadbandbill));
                    it.putExtra("src", context.getResources().getString(R.string.broadbandserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_creditcard))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_creditcard));
                    it.putExtra("src", context.getResources().getString(R.string.creditcardserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_municiplesr))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_municiplesr));
                    it.putExtra("src", context.getResources().getString(R.string.municipalserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_entertainment))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_entertainment));
                    it.putExtra("src", context.getResources().getString(R.string.entertainmentserid));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_otherservice))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_otherservice));
                    it.putExtra("src", context.getResources().getString(R.string.otherserviceid));

                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_otherutility))) {//other utility
                    it = new Intent(context, UtilityServices.class);
                    it.putExtra("TAG", context.getResources().getString(R.string.lbl_otherutility));
                    it.putExtra("src", context.getResources().getString(R.string.otherutilityid));

                } else if (ItemText.equals(context.getResources().getString(R.string.aeps)) ||
                        ItemText.equals(context.getResources().getString(R.string.pancardno))) {
                    // AEPS and PAN card tiles only show a short toast. The return skips the shared
                    // launch block, which would do nothing anyway because it is still null.
                    Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
                    return;

                } else if (ItemText.equals(context.getResources().getString(R.string.dth_activation))) {
                    // DTH activation opens its own screen with no extras.
                    it = new Intent(context, DTHActivation_connection.class);

                } else if (ItemText.equals(context.getResources().getString(R.string.ecommerce))) {
                    // The e-commerce module is started by its own launcher with the host Activity.
                    // it stays null, so the shared block neither starts another screen nor
                    // finishes this one.
                    EcommerceLauncher.launch((Activity) context);

                } else if (ItemText.equals(context.getResources().getString(R.string.bankdetails))) {
                    it = new Intent(context, BankDetailsActivity.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.mtransfer))) {
                    // Money transfer opens only when the session's KYC status equals "1". Any
                    // other value shows a dialog offering the KYC upload screen.
                    if (UserSession.getKycStatus().equals("1")) {
                        it = new Intent(context, NPPMTHomePage.class);
                    } else {
                        // The dialog can be dismissed with back or an outside tap. OK opens the
                        // KYC upload and Cancel just closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setMessage(context.getString(R.string.plscomplatekyc));

                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Started directly from the dialog button, without the
                                        // slide transition or finish used by the shared block. The
                                        // current screen therefore stays underneath the upload
                                        // screen.
                                        Intent intent = new Intent(context, New_KYCUpload.class);
                                        context.startActivity(intent);

                                        dialog.cancel();
                                    }
                                });

                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        // Leaves before the shared block. The only navigation in this case comes
                        // from the dialog buttons.
                        return;
                    }
                } else if (ItemText.equals(context.getResources().getString(R.string.add_outstanding))) {
                    it = new Intent(context, Addoutstanding.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.topuprequest))) {
                    it = new Intent(context, TopupRequest.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.ministatement))) {
                    // Two static fields from the strings class decide the mini statement path. At
                    // or above the required level, the last recharges are fetched from the server.
                    // Below it, the user is sent to the transaction report input with the mini
                    // statement page type.
                    if (com.norvalia.AppStrings.miniStatementLevel >= com.norvalia.AppStrings.miniStatementRequiredLevel) {
                        try {
                            // Without a connection an error dialog with the checkinternet text is
                            // shown and no request is made.
                            if (BasePage.isNetworkConnected(context)) {
                                // The loader is given the method name GetLastRecharge and a list
                                // of column names. The callback ignores the list it receives and
                                // decides only from the response status held in UserSession.
                                new com.norvalia.receipt.LastRechargeLoader(context, new com.norvalia.callback.LastRechargeCallback() {
                                    @Override
                                    public void onLastRecharge(ArrayList<com.norvalia.model.LastRechargeItem> lastlist) {

                                        // Status "0" leads to the LastRecharge screen. Any other
                                        // status shows the session's response message in an error
                                        // dialog and leaves the current screen open.
                                        if (UserSession.getResponseStatus().equals("0")) {
                                            Intent i = new Intent(context, LastRecharge.class);
                                            // returnPage "report" is passed along to LastRecharge
                                            // unchanged.
                                            i.putExtra("returnPage", "report");
                                            ((Activity) context).startActivity(i);
                                            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            ((Activity) context).finish();
                                        } else {
                                            // The error dialog uses the message text that
                                            // UserSession holds, so what the user sees depends on
                                            // what was last stored there.
                                            BasePage.showErrorDialog(context, UserSession.getResponseMessage(), R.drawable.error);
                                        }
                                    }
                                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE").load("GetLastRecharge");
                            } else {
                                BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                            }
                        } catch (Exception e) {
                            // Exceptions thrown while checking the network or starting the load
                            // are printed and reported to Crashlytics. They are not rethrown.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            // Installs CrashHandler as the process-wide default uncaught exception
                            // handler. From this point it receives every uncaught exception on any
                            // thread, not only this click's.
                            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
                        }
                        // Navigation for this path happens in the loader callback, so the shared
                        // launch block is skipped.
                        return;
                    } else {
                        // The page type extra holds the mini statement label text.
                        // TransactionReportInput receives it as a string, and the trnreport branch
                        // uses the same extra with its own label.
                        it = new Intent(context, TransactionReportInput.class);
                        it.putExtra("pagetype", context.getResources().getString(R.string.ministatement));
                    }
                } else if (ItemText.equals(context.getResources().getString(R.string.kyc_upload))) {
                    it = new Intent(context, New_KYCUpload.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.addmoney))) {
                    it = new Intent(context, IcIcIUPI.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_wallet_transfer))) {
                    it = new Intent(context, WalletTransfer.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.transactionstatus))) {
                    it = new Intent(context, TransactionStatus.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.prod_ord_status))) {
                    it = new Intent(context, EcommReportInput.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.trnreport))) {
                    it = new Intent(context, TransactionReportInput.class);
                    it.putExtra("pagetype", context.getResources().getString(R.string.trnreport));
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_myledger))) {
                    it = new Intent(context, MyLedger.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberdiscledger))) {
                    it = new Intent(context, MemberDiscLedgerReportInput.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.topuplist))) {
                    it = new Intent(context, TopupList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberlstrt))) {
                    // Three different member-list labels all open LowBalanceMemList without
                    // extras. The receiving screen cannot tell from this Intent which tile was
                    // tapped.
                    it = new Intent(context, LowBalanceMemList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_sdmemberlstrt))) {
                    it = new Intent(context, LowBalanceMemList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberlst))) {
                    it = new Intent(context, LowBalanceMemList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.topuprcv))) {
                    // The topup receive tile starts its screen and finishes the current one right
                    // here, rather than through the shared block at the end.
                    it = new Intent(context, TopupReceiveList.class);
                    context.startActivity(it);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    // Picks the member debit title from the session's member type. "1" gives
                    // lbl_sdmemberdebit, "2" gives lbl_memberdtdebit, and any other value gives
                    // txt_mdebit. The result goes into the shared static field
                    // AppStrings.memberDebitTitle.
                    if (UserSession.getMemberType().equals("1")) {
                        AppStrings.memberDebitTitle = context.getResources().getString(R.string.lbl_sdmemberdebit);
                    } else if (UserSession.getMemberType().equals("2")) {
                        AppStrings.memberDebitTitle = context.getResources().getString(R.string.lbl_memberdtdebit);
                    } else {
                        AppStrings.memberDebitTitle = context.getResources().getString(R.string.txt_mdebit);
                    }
                    // Returns early because the screen was already started above. Falling through
                    // would reach the shared block with it still set and launch TopupReceiveList a
                    // second time.
                    return;

                } else if (ItemText.equals(context.getResources().getString(R.string.txt_mdebit))) {
                    // Three debit labels open the same memberdebit screen. No extra says which
                    // label was tapped.
                    it = new Intent(context, memberdebit.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_sdmemberdebit))) {
                    it = new Intent(context, memberdebit.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberdtdebit))) {
                    it = new Intent(context, memberdebit.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.othersalereport)) || ItemText.equals(context.getResources().getString(R.string.otherpurreport))) {
                    // The other-sales and other-purchase labels both open OtherSalesRepot without
                    // an extra.
                    it = new Intent(context, OtherSalesRepot.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.discount_matrix))) {
                    it = new Intent(context, DiscountMatrix.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberledger))) {
                    // Three ledger labels open MemberLedger with no extras, so all three show the
                    // same screen.
                    it = new Intent(context, MemberLedger.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_sdmemberlederrt))) {
                    it = new Intent(context, MemberLedger.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_memberlederrt))) {
                    it = new Intent(context, MemberLedger.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.moutstanding))) {
                    try {
                        // With exactly two wallets the user first picks one in a dialog. Any other
                        // wallet count goes straight to wallet 1.
                        if (com.norvalia.model.UserSession.getWalletCount() == 2) {
                        // This local array hides the adapter's items field inside the block. Its
                        // order matters, because showWalletSelection turns the chosen index into
                        // wallet number index + 1: Prepaid & Dth is 1 and All Other services is 2.
                        final CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};
                        showWalletSelection(context, items);
                        }else {
                            openMemberOutstanding(context, 1);
                        }
                    } catch (Exception e) {
                        // Exceptions from the wallet count lookup or from starting the request are
                        // logged. The tap then does nothing visible.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // The outstanding screen opens only from openMemberOutstanding's callback, so
                    // the shared block must not run.
                    return;
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_sdmoutstandingrt))) {
                    try {
                        // Same wallet logic as the outstanding tile above, reached through a
                        // different label.
                        if (com.norvalia.model.UserSession.getWalletCount() == 2) {
                            final CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};
                            showWalletSelection(context, items);
                        }else {
                            openMemberOutstanding(context, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    return;
                } else if (ItemText.equals(context.getResources().getString(R.string.lbl_moutstandingrt))) {
                    try {
                        // Same wallet logic again for the third outstanding label. Each copy
                        // passes wallet 1 when only one wallet applies.
                        if (com.norvalia.model.UserSession.getWalletCount() == 2) {
                            final CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};
                            showWalletSelection(context, items);
                        }else {
                            openMemberOutstanding(context, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    return;
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_Registration))) {
                    it = new Intent(context, Registration.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_topup))) {
                    // Topup transfer opens its first step with pagetype "topuptransfer".
                    it = new Intent(context, TopupTransferFirst.class);
                    it.putExtra("pagetype", "topuptransfer");
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_voucher))) {
                    // Voucher entry gets pagetype "voucherentry", and the voucher summary below
                    // gets activity_name "Homepage". These are fixed strings, not resources.
                    it = new Intent(context, VoucherEntry.class);
                    it.putExtra("pagetype", "voucherentry");
                } else if (ItemText.equals(context.getResources().getString(R.string.trnstatus))) {
                    it = new Intent(context, TransactionStatus.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_vouchersummary))) {
                    it = new Intent(context, VoucherReportsInput.class);
                    it.putExtra("activity_name", "Homepage");
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_mdebit))) {
                    it = new Intent(context, memberdebit.class);
                } else if (ItemText.equalsIgnoreCase(context.getResources().getString(R.string.topuprequestlist))) {
                    // Handle topup request API inside adapter
                    fetchTopupRequests(context);
                    // The topup request list label is the only one matched ignoring case. The list
                    // screen opens from fetchTopupRequests once the request succeeds, so return
                    // skips the shared block.
                    return;
                } else if (ItemText.equals(context.getResources().getString(R.string.notification_txt))) {
                    it = new Intent(context, NotificationList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.txt_lowbalmemlist))) {
                    it = new Intent(context, LowBalanceMemList.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.selfbamk))) {
                    it = new Intent(context, SelfBankMaster.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.offlineservices))) {
                    it = new Intent(context, Utility_operator.class);
                    // Offline services passes only TAG, with no src extra, to Utility_operator.
                    it.putExtra("TAG", context.getResources().getString(R.string.offlineservices));
                } else if (ItemText.equals(context.getResources().getString(R.string.utility_service_report))) {
                    it = new Intent(context, OSerRptInput.class);
                } else if (ItemText.equals(context.getResources().getString(R.string.redeem))) {
                    // Redeem shows a dialog through the android.app FragmentManager under the tag
                    // "dialog". it stays null, so the host Activity stays open behind it.
                    FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                    RedeemDiscountDialog redeemDiscountDialog = new RedeemDiscountDialog();
                    redeemDiscountDialog.show(fragmentManager, "dialog");

                }
                // Branches that leave it null start nothing here. These are BBPS, e-commerce,
                // redeem and any label with no match. Otherwise the screen is started and the
                // platform transition is applied right after startActivity, where it takes effect.
                // Finishing removes the current screen from the back stack.
                if (it != null) {
                    context.startActivity(it);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the count follows any change the caller makes to the shared
        // list.
        return items.size();
    }

    /**
     * Caches the row's views so onBindViewHolder does not search the hierarchy on every bind.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View root;

        ServiceViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in gridview_row. findViewById returns null for a missing id, and
            // the first bind would then throw.
            title = itemView.findViewById(R.id.item_text);
            icon = itemView.findViewById(R.id.item_image);
            root = itemView;
        }
    }

    /**
     * Loads the member outstanding report for the given wallet number, 1 or 2 from the callers
     * here. On status "0" it opens MemberOutstanding with pagetype "moutstanding". Without a
     * network it only shows the checkinternet error. Every caller in this class passes the
     * adapter's own context as ctx, so ctx and the field refer to the same Activity.
     */
    private void openMemberOutstanding(Context ctx, int wallet) {
        if (BasePage.isNetworkConnected(ctx)) {
            new com.norvalia.receipt.SaleReportRequest(ctx, new com.norvalia.callbacks.SaleReportCallback() {
                @Override
                public void onResult(ArrayList<com.norvalia.model.SaleReportItem> sales) {
                    // Success is read from UserSession rather than from the sales list. The list
                    // given to the callback is not used.
                    if (UserSession.getResponseStatus().equals("0")) {

                        Intent it = new Intent(ctx, MemberOutstanding.class);
                        it.putExtra("pagetype", "moutstanding");
                        ((Activity) context).startActivity(it);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


                    } else {
                        // Any status other than "0" keeps the current screen and shows the stored
                        // response message.
                        BasePage.showErrorDialog(ctx, UserSession.getResponseMessage(), R.drawable.error);
                    }
                }
            }, "", wallet, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING").load("GetMemberOutstanding");

        } else {
            BasePage.showErrorDialog(ctx, context.getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }


    /**
     * Shows a single-choice wallet dialog whose selection is kept in the static
     * BaseActivity.selectedWallet, numbered from 1. Example: with selectedWallet = 2, item index 1
     * starts checked. Tapping index 0 sets it to 1, and OK then loads wallet 1.
     */
    public void showWalletSelection(final Context context, final CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Wallet Selection");
        // Not cancelable, so back or an outside tap cannot close it. The user must press OK or
        // Cancel.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // OK keeps the last choice in the static field, so the next dialog opens with the
                // same wallet checked.
                openMemberOutstanding(context, BaseActivity.selectedWallet);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel resets the shared choice to wallet 1 and loads nothing.
                BaseActivity.selectedWallet = 1;
                dialog.dismiss();
            }
        });

        // The checked index is selectedWallet - 1. The stored value must stay between 1 and the
        // number of items for a row to appear checked.
        builder.setSingleChoiceItems(items, BaseActivity.selectedWallet - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 // Only records the choice, converting the 0-based index to a 1-based wallet
                 // number. Nothing loads until OK is pressed.
                 BaseActivity.selectedWallet=which+1;
            }
        });
        builder.create().show();

    }


    /**
     * Requests the topup request list and opens TopupRequestList when UserSession reports status
     * "0". Otherwise it shows the stored response message. Unlike the shared launch block, it
     * finishes the current screen without the slide transition.
     */
    private void fetchTopupRequests(Context context) {
        try {
            // The if has no braces, so it covers only the single loader statement that ends with
            // load("GetTopupRequestList").
            if (BasePage.isNetworkConnected(context))
                new TopupRequestLoader(context, new TopupRequestCallback() {
                    @Override
                    public void onResponse(ArrayList<TopupRequestItem> requests) {

                        if (UserSession.getResponseStatus().equals("0")) {
                            Intent it = new Intent(context, TopupRequestList.class);
                            // Starts and finishes through the adapter's context field, the same
                            // object that was passed in as the parameter.
                            ServiceAdapter.this.context.startActivity(it);
                            ((Activity) ServiceAdapter.this.context).finish();
                        } else {
                            BasePage.showErrorDialog(context, UserSession.getResponseMessage(), R.drawable.error);
                        }
                    }
                }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER",
                        "DISCRS", "ORDERDATE", "WT", "WTN").load("GetTopupRequestList");
            else {
                // With no connection only the checkinternet error dialog appears and no request is
                // made.
                BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            // Exceptions thrown while checking the network or creating and starting the loader are
            // printed and sent to Crashlytics. The tap then leaves the screen unchanged.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
