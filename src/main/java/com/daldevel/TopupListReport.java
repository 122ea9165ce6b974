/*
 * Shows the loaded topup entries and lets the user reverse one. Rows and the outstanding value
 * come from TopupLoader's static fields. TopupReceiptAdapter receives this activity as its
 * TopupActionListener, and onReverse handles the reversals. onReverse checks the remarks and the
 * order id, asks for confirmation, then posts a TopupReverse SOAP request whose reply goes to
 * TopupListCallback. loadTopupReport repeats the list query with the filters kept from TopupList
 * and rebinds the list.
 */
package com.daldevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.interfaces.TopupListListener;
import com.norvalia.callback.TopupActionListener;
import com.norvalia.model.TopupEntry;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.TopupLoader;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.TopupReceiptAdapter;
import com.daldevel.crash.CrashHandler;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import java.util.ArrayList;

public class TopupListReport extends BaseActivity
        implements TopupActionListener {

    TextView outstandingText;
    RecyclerView reportList;
    /**
     * Copied from TopupList.statusFilter once, when this instance is created, so later changes to
     * the filter do not reach it.
     */
    String reportType = TopupList.statusFilter;

    /**
     * Yes/No confirmation. noListener may be null, as onReverse passes.
     */
    public void showConfirmDialog(Context context, String str, Closure yesListener, Closure noListener) {
        AwesomeInfoDialog dialog = new AwesomeInfoDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(str);
        dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
        dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
        // Cancelable, so the dialog can also be closed without pressing either button.
        dialog.setCancelable(true);
        dialog.setPositiveButtonText(getString(R.string.dialog_yes_button));
        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
        dialog.setPositiveButtonTextColor(R.color.white);
        dialog.setNegativeButtonText(getString(R.string.dialog_no_button));
        dialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
        dialog.setNegativeButtonTextColor(R.color.white);
        dialog.setPositiveButtonClick(yesListener);
        dialog.setNegativeButtonClick(noListener);
        dialog.show();
    }

    final void loadTopupReport(String status) {
        // Reruns GetTopupList with TopupList's order id and the dates that TopupLoader holds
        // statically.
        TopupLoader loader = new TopupLoader(this, new TopupListListener() {
            @Override
            public void onTopupListLoaded(ArrayList<TopupEntry> items) {
                if (UserSession.getStatusCode().equals("0")) {
                    // Points TopupList.topupItems at the same list the new adapter shows, which
                    // onReverse relies on when it indexes by position.
                    TopupList.topupItems = TopupLoader.items;
                    // A fresh adapter replaces the old one rather than updating it in place.
                    TopupReceiptAdapter rcAdapter = new TopupReceiptAdapter(TopupListReport.this, TopupLoader.items, R.layout.card_item_topuplist, TopupListReport.this);
                    LinearLayoutManager llm = new LinearLayoutManager(TopupListReport.this);
                    reportList.setLayoutManager(llm);
                    reportList.setItemAnimator(new DefaultItemAnimator());
                    reportList.setAdapter(rcAdapter);
                } else {
                    BasePage.showErrorDialog(TopupListReport.this, UserSession.getMessage(), R.drawable.error);
                }
            }
        }, TopupList.selectedOrderId, TopupLoader.fromDate, TopupLoader.toDate, status,
                "FIRMNAME", "MEMBERCODE", "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT");
        loader.callService("GetTopupList");
    }

    @Override
    public void onReverse(final long orderId, final String remarks, final int position) {
        // Both checks run before the confirm dialog, so no request is sent for blank remarks or
        // for an order id of zero or below.
        if (remarks.isEmpty()) {
            BasePage.showErrorDialog(TopupListReport.this, "Enter Remarks", R.drawable.error);
            return;
        }

        if (orderId <= 0) {
            BasePage.showErrorDialog(TopupListReport.this, "Order Details Not available", R.drawable.error);
            return;
        }

        // position indexes TopupList.topupItems; the rows come from TopupLoader.items, and each
        // load sets both to the same list.
        String message = "Are you sure you want to reverse money? \n" + "Firm : " + TopupList.topupItems.get(position).getFirmName() + "\n" + "Amount : " + TopupList.topupItems.get(position).getAmount() + "\nRemarks : " + remarks;

        // The request is built only inside the yes action; the no button is given no callback.
        showConfirmDialog(TopupListReport.this, message, () -> {
            BasePage.showProgressDialog(TopupListReport.this);
            // Mobile number and password are trimmed. Remarks are HTML-encoded so characters such
            // as < and & cannot break the XML; for example, "A&B" is sent as "A&amp;B".
            String soapReq = "<MRREQ><REQTYPE>TRE</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" + "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" + "<OI>" + orderId + "</OI>" + "<REM>" + TextUtils.htmlEncode(remarks) + "</REM>" + "</MRREQ>";
            String mObjData = BasePage.buildSoapRequest(soapReq, "TopupReverse");
            ANRequest.PostRequestBuilder params = AndroidNetworking.post("https://portal.example/mobileWSA/OtherService.asmx");
            params.setContentType("application/soap+xml");
            params.addByteBody(mObjData.getBytes());
            params.setPriority(Priority.HIGH);
            params.setTag("TopupReverse");
            // The reply is handled by TopupListCallback rather than inline.
            params.build().getAsString(new TopupListCallback(TopupListReport.this));
        }, null);
    }

    public void onBackPressed() {
        // Returns to TopupList with CLEAR_TOP. Its onCreate then resets the dates to today and
        // clears the order id.
        TopupListReport.this.finish();
        Intent intent = new Intent(TopupListReport.this, TopupList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);
        // A CrashHandler is installed only if one is not already the default handler, so revisits
        // do not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupListReport.this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.topuplist));
        outstandingText = (TextView) findViewById(R.id.txt_outstanding);
        // Reads TopupLoader's outstanding value and items as the last load left them.
        outstandingText.setText(TopupLoader.outstanding);

        reportList = (RecyclerView) findViewById(R.id.listTopupReceiveReport);
        // Passing this activity as the TopupActionListener routes reversals from these rows to
        // onReverse.
        TopupReceiptAdapter rcAdapter = new TopupReceiptAdapter(TopupListReport.this, TopupLoader.items, R.layout.card_item_topuplist, TopupListReport.this);
        LinearLayoutManager llm = new LinearLayoutManager(TopupListReport.this);
        reportList.setLayoutManager(llm);
        reportList.setItemAnimator(new DefaultItemAnimator());
        reportList.setAdapter(rcAdapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            // Uses the same version check as TopupList to choose between the recharge-status and
            // sign-out menus.
            if (AppStrings.currentVersion >= AppStrings.requiredVersion) {
                inflater.inflate(R.menu.menu_rt, menu);
            } else {
                inflater.inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_recharge_status) {

            this.fetchLastRecharge(this);

        } else if (itemId == R.id.action_signout) {
            this.logout(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a reversal's progress dialog if the screen is paused before it has been
        // dismissed.
        BasePage.dismissProgress();
    }
}
