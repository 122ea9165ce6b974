/*
 * Runs the recharge, postpaid, DTH, utility bill, offline request, report and complaint screens
 * end to end. Each test checks both what the screen shows and what the service stored. Tests open
 * screens from the retailer's home page, fill views by id, click the submit buttons and accept
 * dialogs. They then compare dialog messages, wallet values from member() and rows held in
 * server.getData(). Most tests share the home() and recharge() helpers, and electricity() sets up
 * a location fix and the dynamic MSEDCL form that the bill tests need. Some tests change the
 * service's data, or replace a call with server.register(), before acting, so they can reach
 * refusals and failures.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.OSerDynamicDetail;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

/**
 * The recharge, bill payment and transaction jobs driven as a user drives them, against the
 * replacement web service on 127.0.0.1.
 */
public class RechargeJobsTest extends JobTestBase {

    /**
     * The retailer whose wallets, discount and transactions the assertions read back from the
     * service.
     */
    static final String RETAILER = "9876500003";

    /** The retailer's home page once the operators are in the local table. */
    HomePage home() throws InterruptedException {
        HomePage home = home(RETAILER, "Retail@123");
        // Operators are chosen by spinner position, so no screen is opened until all 13 services
        // are stored locally.
        waitFor(() -> rows(home, DbHelper.SERVICE_TABLE) == 13);
        return home;
    }

    /** Fills the prepaid form (PIN included), submits and confirms; waits for the result. */
    static void recharge(Prepaid page, int operator, String number, String amount, String pin, String result) throws InterruptedException {
        // Position 0 of oprList is the prompt, and prepaidInputChecks shows it is refused, so real
        // operators start at position 1.
        select(page, R.id.oprList, operator);
        type(page, R.id.pCustomermobile, number);
        type(page, R.id.pAmount, amount);
        type(page, R.id.pPin, pin);
        page.findViewById(R.id.button4).performClick();
        // Accepts the confirmation. The caller gives the start of the expected result message, and
        // the wait ends only when a message with that start appears.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith(result));
    }

    /** A recharge made on the prepaid screen, whose result dialog's OK goes back home. */
    void recharge(HomePage home, int operator, String number, String amount) throws InterruptedException {
        recharge(open(home, R.string.lbl_prepaid, Prepaid.class), operator, number, amount, "3333", "Recharge");
        // message() is passed as the failure text, so an unexpected reply shows up in the failure
        // report.
        assertTrue(message(), message().startsWith("Recharge successful"));
        // Pressing OK on the result goes back home, so the next recharge() opens a new prepaid
        // page.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void prepaidRecharge() throws Exception {
        // With paymentOptionFlag at 1, the confirmation is followed by a list of payment options,
        // which is read further down.
        server.getData().find("settings", "key", "paymentOptionFlag").put("value", "1");
        server.getData().find("settings", "key", "primaryLevel").put("value", "2");
        Prepaid page = open(home(), R.string.lbl_prepaid, Prepaid.class);
        select(page, R.id.oprList, 1);
        // The number is picked from the contacts: a tap on the field's right icon.
        shadowOf(page.getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals("data1") ? 1 : 0; }
            @Override public String getString(int column) { return column == 1 ? "+91 98765-43210" : "Asha Rao"; }
            @Override public void close() { }
        });
        EditText mobile = page.findViewById(R.id.pCustomermobile);
        // An ACTION_UP one pixel inside the field's right edge lands on its icon, which starts the
        // contact picker for a result.
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mobile.getRight() - 1, 5, 0));
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // "+91 98765-43210" is stored as "9876543210", with the country code, spaces and dash
        // dropped.
        assertEquals("9876543210", mobile.getText().toString());
        type(page, R.id.pAmount, "199");
        type(page, R.id.pPin, "3333");
        page.findViewById(R.id.button4).performClick();
        assertEquals("Operator : Airtel\nType : Topup\nMobile No : 9876543210\nAmount : 199", message());
        press(DialogInterface.BUTTON_POSITIVE);

        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The wallet option shows both balances, wallet1 first and then wallet2.
        assertEquals("Wallet Rs 5000.00|2500.00", options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        waitFor(() -> message().startsWith("Recharge"));
        assertEquals("Recharge successful. Trn No TRN5001, Operator ID AT100001, Amount 199.00\n Balance: 4801.00|2500.00", message());
        // wallet1 drops by 199, from 5000.00 to 4801.00. The discount rises from the 85.20 seen in
        // refusedRechargeDebitsNothing to 91.17, a rise of 5.97, which is 3 percent of 199.
        assertEquals("4801.00|91.17", member(RETAILER).get("wallet1") + "|" + member(RETAILER).get("discount"));
        Map<String, String> trn = server.getData().find("transactions", "trnNo", "TRN5001");
        // The stored rechargeType is 0 for this recharge, which the confirmation showed as "Type :
        // Topup".
        assertEquals("9876543210|199.00|Success|0", trn.get("number") + "|" + trn.get("amount") + "|" + trn.get("status") + "|" + trn.get("rechargeType"));

        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the result starts HomePage with backpage "home" and finishes the prepaid page.
        Intent back = started(HomePage.class);
        assertEquals("home", back.getStringExtra("backpage"));
        assertTrue(page.isFinishing());
        // A home page built from that same intent shows the new balances.
        HomePage home = Robolectric.buildActivity(HomePage.class, back).setup().get();
        assertEquals("4801.00|2500.00", text(home, R.id.userBal));
    }

    @Test
    public void rofferAndPlans() throws Exception {
        Prepaid page = open(home(), R.string.lbl_prepaid, Prepaid.class);
        select(page, R.id.oprList, 1);
        type(page, R.id.pCustomermobile, "9876543210");
        page.findViewById(R.id.btnRoffer).performClick();
        // The page sets planDialog once the offers reply arrives, so the test waits for that field
        // rather than for any dialog.
        waitFor(() -> page.planDialog != null);
        ListView offers = page.planDialog.findViewById(R.id.product_listview);
        assertEquals(2, offers.getAdapter().getCount());
        View offer = offers.getAdapter().getView(1, null, offers);
        assertEquals("200 MB, Rs 99 talktime, 14 days", text(offer, R.id.txt_plan_desc));
        // Clicking an offer copies its price into the amount field and closes the offers dialog.
        offer.performClick();
        assertEquals("99", text(page, R.id.pAmount));
        assertFalse(page.planDialog.isShowing());

        page.findViewById(R.id.viewPlans).performClick();
        // The plans flow uses the same product_listview id, so the wait needs a list other than
        // the offers list before the circles are read.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) instanceof ListView
                && ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) != offers);
        ListView circles = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        assertEquals(2, circles.getAdapter().getCount());
        assertEquals("Delhi NCR", text(circles.getAdapter().getView(0, null, circles), R.id.desc));
        circles.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null);
        WebView plans = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The WebView content was loaded as Base64, so it is decoded with the default flags and
        // read as UTF-8 before the table is checked.
        String html = new String(Base64.decode(shadowOf(plans).getLastLoadData().data, 0), "UTF-8");
        assertTrue(html.contains("<h3>Airtel - Delhi NCR</h3>"));
        assertTrue(html.contains("<tr><td>Rs 299</td><td>28 days</td><td>2 GB/day, unlimited calls, 100 SMS/day</td></tr>"));
        assertFalse(html.contains("209"));
    }

    @Test
    public void lastRechargesAndMiniStatement() throws Exception {
        HomePage home = home();
        // Three recharges, on operators 1, 2 and 3, make TRN5001 to TRN5003.
        recharge(home, 1, "9876543210", "199");
        recharge(home, 2, "9123456789", "239");
        recharge(home, 3, "9000000001", "179");

        // The strips show the newest first (three made, three shown).
        Prepaid prepaid = open(home, R.string.lbl_prepaid, Prepaid.class);
        RecyclerView strip = prepaid.findViewById(R.id.lasttrn);
        waitFor(() -> count(strip) == 3);
        // Row 0 is the third recharge, on Vi, and row 1 is the second, on Jio, which shows the
        // newest comes first.
        assertEquals("Vi|9000000001|Rs : 179.00|Success", text(row(strip, 0), R.id.txt_lr_service) + "|" + text(row(strip, 0), R.id.txt_lr_custno)
                + "|" + text(row(strip, 0), R.id.txt_lr_amount) + "|" + text(row(strip, 0), R.id.txt_lr_status));
        assertEquals("Jio", text(row(strip, 1), R.id.txt_lr_service));
        Postpaid postpaid = open(home, R.string.lbl_postpaid, Postpaid.class);
        RecyclerView postpaidStrip = postpaid.findViewById(R.id.lasttrn);
        waitFor(() -> count(postpaidStrip) == 3);
        // The postpaid strip lists the same three recharges, with Vi at the top and Airtel last.
        assertEquals("Vi|Airtel", text(row(postpaidStrip, 0), R.id.txt_lr_service) + "|" + text(row(postpaidStrip, 2), R.id.txt_lr_service));

        // The mini statement lists all three.
        LastRecharge statement = open(home, R.string.ministatement, LastRecharge.class);
        ListView list = statement.findViewById(R.id.listLastRecharge);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("TRN5003|9000000001|Success", text(first, R.id.trnNo) + "|" + text(first, R.id.mobNo) + "|" + text(first, R.id.trnstatus));
        // A fourth recharge does not show on the open statement until Refresh is clicked.
        recharge(home, 4, "9400000000", "107");
        statement.findViewById(R.id.btnReferesh).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("TRN5004", text(list.getAdapter().getView(0, null, list), R.id.trnNo));

        // The recharge status of the top-up list's menu.
        TopupList topups = Robolectric.buildActivity(TopupList.class).setup().get();
        shadowOf(topups).clickMenuItem(R.id.action_recharge_status);
        // The status dialog is a fragment added under the tag "dialog", and the wait lasts until
        // the fragment manager holds it.
        waitFor(() -> topups.getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((DialogFragment) topups.getFragmentManager().findFragmentByTag("dialog")).getView();
        RecyclerView recent = dialog.findViewById(R.id.lastrecharge_list);
        assertEquals(4, count(recent));
        // BSNL, the fourth recharge, is at the top of the four.
        assertEquals("BSNL", text(row(recent, 0), R.id.txt_lr_service));
    }

    @Test
    public void postpaidBillFetchAndPay() throws Exception {
        Postpaid page = open(home(), R.string.lbl_postpaid, Postpaid.class);
        select(page, R.id.oprList, 1);
        type(page, R.id.pCustomermobile, "9812345678");
        page.findViewById(R.id.btnRoffer).performClick();
        // On this screen btnRoffer fetches the bill that is due. The message's first line is the
        // bill number, followed by the customer, two dates and the amount.
        waitFor(() -> message().startsWith("ATP"));
        assertEquals("ATP2406001\nRahul Mehta\n01/06/2024\n21/06/2024\nBill Amount : 649", message());
        // The fetched amount fills pAmount, so the retailer does not type it.
        assertEquals("649", text(page, R.id.pAmount));
        press(DialogInterface.BUTTON_POSITIVE);

        type(page, R.id.pPin, "3333");
        // On this screen button2 is the pay button.
        page.findViewById(R.id.button2).performClick();
        assertEquals("Operator : Airtel Postpaid\nMobile No : 9812345678\nAmount : 649", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Bill paid"));
        // The bill is paid from wallet2: 2500.00 less 649 is 1851.00, and wallet1 stays at
        // 5000.00.
        assertEquals("Bill paid successfully. Trn No TRN5001, Operator ID ATP100001, Amount 649.00\n Balance: 5000.00|1851.00", message());
        assertEquals("PAID", server.getData().find("postpaidBills", "billNumber", "ATP2406001").get("status"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the result sends the page home with backpage "home", just as a recharge does.
        assertEquals("home", started(HomePage.class).getStringExtra("backpage"));

        // Paid, the bill is no longer due.
        page.findViewById(R.id.btnRoffer).performClick();
        waitFor(() -> message().startsWith("No bill"));
        assertEquals("No bill due for 9812345678", message());

        // A bill with paise is paid as fetched.
        server.getData().find("postpaidBills", "billNumber", "VIP2406002").put("amount", "499.50");
        select(page, R.id.oprList, 2);
        type(page, R.id.pCustomermobile, "9898989898");
        page.findViewById(R.id.btnRoffer).performClick();
        waitFor(() -> message().startsWith("VIP"));
        press(DialogInterface.BUTTON_POSITIVE);
        page.findViewById(R.id.button2).performClick();
        // 499.50 reaches the confirmation exactly as fetched, not rounded.
        assertEquals("Operator : Vi Postpaid\nMobile No : 9898989898\nAmount : 499.50", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Bill paid"));
        assertEquals("PAID", server.getData().find("postpaidBills", "billNumber", "VIP2406002").get("status"));
    }

    @Test
    public void dthRechargeAndActivation() throws Exception {
        HomePage home = home();
        DTH dth = open(home, R.string.lbl_dth, DTH.class);
        select(dth, R.id.oprList, 1);
        type(dth, R.id.pCustomermobile, "301234567890");
        type(dth, R.id.pAmount, "350");
        type(dth, R.id.pPin, "3333");
        dth.findViewById(R.id.button4).performClick();
        // On the DTH screen the number is labelled Customer ID.
        assertEquals("Operator : Tata Play\nCustomer ID : 301234567890\nAmount : 350", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Recharge"));
        // The 350 is taken from wallet1: 5000.00 less 350 is 4650.00.
        assertEquals("Recharge successful. Trn No TRN5001, Operator ID TS100001, Amount 350.00\n Balance: 4650.00|2500.00", message());
        press(DialogInterface.BUTTON_POSITIVE);
        started(HomePage.class);

        DTHActivation_connection activation = open(home, R.string.dth_activation, DTHActivation_connection.class);
        select(activation, R.id.oprList, 2);
        type(activation, R.id.dc_name, "Kiran Joshi");
        type(activation, R.id.dc_mobile, "9811122233");
        type(activation, R.id.dc_address, "12 Lake Road, Pune");
        type(activation, R.id.dc_pincode, "411001");
        type(activation, R.id.pAmount, "1500");
        type(activation, R.id.pPin, "3333");
        activation.findViewById(R.id.btn_dc_submit).performClick();
        assertEquals("Operator : Dish TV\nCustomer : Kiran Joshi\nMobile No : 9811122233\nAmount : 1500", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Your"));
        assertEquals("Your Dish TV connection request DTHC1 is registered. The operator will contact the customer for installation", message());
        // The 1500 activation amount is also taken from wallet1: 4650.00 less 1500 is 3150.00.
        assertEquals("3150.00", member(RETAILER).get("wallet1"));
        // Waits until UserSession also holds the new balance, with wallet2 still at 2500.00.
        waitFor(() -> UserSession.getBalance().equals("3150.00|2500.00"));
        // The connection request is stored with status PENDING.
        assertEquals("PENDING", server.getData().find("dthConnections", "id", "1").get("status"));
    }

    /** The electricity screen with a location fix, the MSEDCL fields loaded. */
    UtilityServices electricity() throws InterruptedException {
        HomePage home = home();
        // Both location permissions are granted, so the page may read the last known position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setAccuracy(20f);
        // Every provider gets the same fix, so the page finds it whichever provider it asks.
        for (String provider : locations.getAllProviders()) shadowOf(locations).setLastKnownLocation(provider, fix);
        UtilityServices page = open(home, R.string.lbl_electricity, UtilityServices.class);
        select(page, R.id.oprList, 1);
        View fields = page.findViewById(R.id.detail_container);
        // The billing unit spinner is built from the service's reply. Waiting for its four entries
        // means the form is complete before a test fills it.
        waitFor(() -> fields.findViewWithTag("spinner2") != null && ((Spinner) fields.findViewWithTag("spinner2")).getAdapter().getCount() == 4);
        return page;
    }

    /**
     * Sets the text of a dynamic form field found by its tag inside detail_container. The tag must
     * name an EditText that is present.
     */
    static void field(UtilityServices page, String tag, String text) {
        ((EditText) page.findViewById(R.id.detail_container).findViewWithTag(tag)).setText(text);
    }

    @Test
    public void utilityBillVerifyAndPay() throws Exception {
        UtilityServices page = electricity();
        // For this operator the verify button is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ele_verify_btn).getVisibility());
        field(page, "FIELD1", "100200300400");
        ((Spinner) page.findViewById(R.id.detail_container).findViewWithTag("spinner2")).setSelection(1);
        field(page, "FIELDPIN", "3333");
        page.findViewById(R.id.ele_verify_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.billername) != null);
        Dialog bill = ShadowDialog.getLatestDialog();
        View sheet = bill.getWindow().getDecorView();
        assertEquals("MSEDCL Electricity|Prakash Patil|MSE2406100|1240", text(sheet, R.id.billername) + "|"
                + text(sheet, R.id.customername) + "|" + text(sheet, R.id.billnumber) + "|" + text(sheet, R.id.tvtotalamount));
        RecyclerView options = bill.findViewById(R.id.rvchekbox);
        assertEquals(2, count(options));
        // Checking the first option adds 35 to the 1240 bill, which gives 1275.
        row(options, 0).findViewById(R.id.chk_amount).performClick();
        assertEquals("1275", text(sheet, R.id.tvtotalamount));

        ((Button) bill.findViewById(R.id.button4)).performClick();
        // The confirmation lists the consumer number, the billing unit and the total including the
        // option.
        assertEquals("Please conform bill payment details\nConsumer Number:100200300400\nBilling Unit:4610\nAmount:1275", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Bill paid"));
        assertEquals("Bill paid successfully. Trn No TRN5001, Operator ID MSE100001, Amount 1275.00", message());
        // The bill is paid from wallet2: 2500.00 less 1275 is 1225.00, and wallet1 is unchanged.
        assertEquals("5000.00|1225.00", member(RETAILER).get("wallet1") + "|" + member(RETAILER).get("wallet2"));
        // The stored bill request records the chosen option's amount, 35.
        assertEquals("35", server.getData().find("billRequests", "reqId", "BR1").get("options"));
        assertEquals("PAID", server.getData().find("utilityBills", "billNumber", "MSE2406100").get("status"));
        // After a successful payment the bill dialog is closed.
        assertFalse(bill.isShowing());
    }

    @Test
    public void offlineServiceRequest() throws Exception {
        Utility_operator services = open(home(), R.string.offlineservices, Utility_operator.class);
        RecyclerView grid = services.findViewById(R.id.recycler_view);
        // The grid holds eight offline services, with electricity first.
        assertEquals(8, count(grid));
        assertEquals(app.getString(R.string.lbl_electricity), text(row(grid, 0), R.id.item_text));
        row(grid, 0).findViewById(R.id.rootLayout).performClick();
        OperatorGrid operators = open(OperatorGrid.class);
        RecyclerView list = operators.findViewById(R.id.recycler_view);
        assertEquals(1, count(list));
        assertEquals("MSEDCL Electricity", text(row(list, 0), R.id.item_text));
        // The logo file is named after service 4401 and kept in the app's folder under the storage
        // directory.
        File logo = new File(operators.getStorageDirectory(), AppConfig.getAppName() + "/4401.jpg");
        waitFor(logo::exists); // the operator's logo, fetched for the grid
        assertTrue(logo.exists());
        row(list, 0).performClick();
        OSerDynamicDetail form = open(OSerDynamicDetail.class);
        ViewGroup fields = form.findViewById(R.id.detail_container);
        // The form is built from the service's fields: six children, with the choice at index 3
        // holding four entries, so the inputs sit at 1, 3 and 5.
        waitFor(() -> fields.getChildCount() == 6 && ((Spinner) fields.getChildAt(3)).getCount() == 4);
        ((EditText) fields.getChildAt(1)).setText("170012345678");
        ((Spinner) fields.getChildAt(3)).setSelection(2);
        ((EditText) fields.getChildAt(5)).setText("640");
        type(form, R.id.pPin, "3333");
        form.findViewById(R.id.oser_submit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Your request"));
        assertEquals("Your request OFF1 is submitted and will be processed soon", message());
        // Each value is stored as its field id, a bar and the value, and the fields are joined
        // with $. Spinner position 2 gives 4620.
        assertEquals("1|170012345678$2|4620$3|640", server.getData().find("offlineTransactions", "trnId", "OFF1").get("data"));
        // The 640 is taken from wallet2: 2500.00 less 640 is 1860.00.
        assertEquals("5000.00|1860.00", wallets(RETAILER));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("home", started(HomePage.class).getStringExtra("backpage"));

        // Any other name is the DTH grid, whose operator opens the DTH screen on it.
        OperatorGrid dth = Robolectric.buildActivity(OperatorGrid.class, new Intent(app, OperatorGrid.class).putExtra("TAG", "DTH")).setup().get();
        RecyclerView dthList = dth.findViewById(R.id.recycler_view);
        // The DTH grid lists three operators.
        assertEquals(3, count(dthList));
        row(dthList, 1).performClick();
        DTH page = open(DTH.class);
        // Tapping row 1 selects spinner position 2, one higher, because position 0 of the spinner
        // is the prompt.
        assertEquals(2, ((Spinner) page.findViewById(R.id.oprList)).getSelectedItemPosition());
    }

    @Test
    public void transactionStatusAndComplaint() throws Exception {
        HomePage home = home();
        recharge(home, 1, "9876543210", "199");
        TransactionStatus status = open(home, R.string.transactionstatus, TransactionStatus.class);
        type(status, R.id.trnno, "TRN5001");
        // Searching for TRN5001 opens the status report with just that transaction.
        status.findViewById(R.id.btn_trnstatus).performClick();
        TransactionStatusReport report = open(TransactionStatusReport.class);
        RecyclerView list = report.findViewById(R.id.listTrstsnReport);
        assertEquals(1, count(list));
        assertEquals("TRN5001|9876543210|Success", text(row(list, 0), R.id.trnNo) + "|" + text(row(list, 0), R.id.mobNo) + "|" + text(row(list, 0), R.id.trnstatus));

        row(list, 0).findViewById(R.id.cmplnt_image).performClick();
        // Runs the pending fragment transaction, so the complaint fragment tagged "dialog" exists
        // before it is read.
        ShadowLooper.idleMainLooper();
        View complaint = ((DialogFragment) report.getFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("TRN5001", text(complaint, R.id.cd_trnno));
        ((EditText) complaint.findViewById(R.id.cd_desc)).setText("Recharge not credited");
        complaint.findViewById(R.id.btn_cd_submit).performClick();
        waitFor(() -> message().startsWith("Complaint"));
        // The complaint gets id 2, so the service already holds one complaint, and the new one is
        // row 1 of the complaint list.
        assertEquals("Complaint registered successfully. Complaint ID 2", message());
        assertEquals("TRN5001", server.getData().find("complaints", "id", "2").get("trnNo"));

        tap(report, R.string.txt_complaint_status);
        ComplaintStatus complaints = open(ComplaintStatus.class);
        ListView rows = complaints.findViewById(R.id.complaint_list);
        waitFor(() -> rows.getAdapter() != null);
        View mine = rows.getAdapter().getView(1, null, rows);
        assertEquals("2|Description :Recharge not credited|PENDING", text(mine, R.id.c_id) + "|" + text(mine, R.id.description) + "|" + text(mine, R.id.status));
    }

    @Test
    public void transactionReportByDateRange() throws Exception {
        HomePage home = home();
        recharge(home, 2, "9123456789", "239");
        // Adds a transaction for the same retailer dated 15/06/2024, which the date range below
        // must select on its own.
        server.getData().add("transactions", "id", "9", "trnNo", "TRN4009", "date", "15/06/2024 11:30:00", "userId", RETAILER,
                "operatorId", "1", "smsCode", "AT", "serviceName", "Airtel", "serviceType", "1", "serviceId", "11", "number", "9876543210",
                "rechargeType", "0", "amount", "99.00", "status", "Success", "oprTxnId", "AT100009", "discount", "2.97", "discountPercent", "3.00");
        TransactionReportInput input = open(home, R.string.trnreport, TransactionReportInput.class);
        input.findViewById(R.id.btn_trnreport).performClick();
        TransactionReport today = open(TransactionReport.class);
        RecyclerView list = today.findViewById(R.id.listTrstsnReport);
        // With the default dates, only the recharge just made is listed, not TRN4009.
        assertEquals(1, count(list));
        assertEquals("TRN5001|Rs : 239.00", text(row(list, 0), R.id.trnNo) + "|" + text(row(list, 0), R.id.trnamount));

        pickDate(input, R.id.setTrnFromdate, 2024, 6, 15);
        pickDate(input, R.id.setTrnTodate, 2024, 6, 15);
        input.findViewById(R.id.btn_trnreport).performClick();
        open(TransactionReport.class);
        // The report's rows are read from the static reportItems, which the input page fills.
        assertEquals(1, TransactionReportInput.reportItems.size());
        assertEquals("TRN4009", TransactionReportInput.reportItems.get(0).getTransactionNo());

        // The start date moves to the 16th while the end stays on the 15th, so no transaction
        // matches.
        pickDate(input, R.id.setTrnFromdate, 2024, 6, 16);
        input.findViewById(R.id.btn_trnreport).performClick();
        waitFor(() -> message().startsWith("No"));
        assertEquals("No transaction found", message());
    }

    @Test
    public void operatorHelp() throws Exception {
        HomePage home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_payment);
        ShadowLooper.idleMainLooper();
        // On the payment tab, the first report row opens the operator help dialog.
        row(home.findViewById(R.id.report_recycler_view), 0).performClick();
        RecyclerView help = ShadowDialog.getLatestDialog().findViewById(R.id.report_helplist);
        assertEquals(4, count(help));
        assertEquals("Jio|198", text(row(help, 1), R.id.txt_operator) + "|" + text(row(help, 1), R.id.txt_customercare));
        row(help, 1).performClick();
        // Clicking an operator starts a dial intent for its customer care number.
        Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:198", dial.getDataString());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void refusedRechargeDebitsNothing() throws Exception {
        // 150.00 is less than the 199 recharge, so the service refuses it.
        member(RETAILER).put("wallet1", "150.00");
        int ledger = server.getData().findAll("ledger", "userId", RETAILER).size();
        Prepaid page = open(home(), R.string.lbl_prepaid, Prepaid.class);
        recharge(page, 1, "9876543210", "199", "3333", "Insufficient");
        assertEquals("Insufficient balance", message());
        assertEquals("150.00|85.20", member(RETAILER).get("wallet1") + "|" + member(RETAILER).get("discount"));
        assertTrue(server.getData().table("transactions").isEmpty());
        // The ledger count taken before the recharge is unchanged, there is no transaction row,
        // and the discount stays at 85.20.
        assertEquals(ledger, server.getData().findAll("ledger", "userId", RETAILER).size());
        // After the refusal the submit button can be clicked again.
        assertTrue(page.findViewById(R.id.button4).isClickable());
    }

    @Test
    public void prepaidInputChecks() throws Exception {
        Prepaid page = open(home(), R.string.lbl_prepaid, Prepaid.class);
        // Each row is the operator position, mobile, amount, PIN and the expected message, with
        // exactly one input wrong. Position 0 leaves the operator unselected.
        String[][] cases = {
                {"0", "9876543210", "10", "3333", page.getString(R.string.plsselectoperatoroption)},
                {"1", "", "10", "3333", page.getString(R.string.plsentermobileno)},
                {"1", "98765", "10", "3333", page.getString(R.string.plsenterdigitmobno)},
                {"1", "9876543210", "", "3333", page.getString(R.string.plsenteramnt)},
                {"1", "9876543210", "0", "3333", page.getString(R.string.plsentercrectamnt)},
                {"1", "9876543210", "10", "1234", page.getString(R.string.pinentercorrect)}};
        for (String[] c : cases) {
            select(page, R.id.oprList, Integer.parseInt(c[0]));
            type(page, R.id.pCustomermobile, c[1]);
            type(page, R.id.pAmount, c[2]);
            type(page, R.id.pPin, c[3]);
            page.findViewById(R.id.button4).performClick();
            assertEquals(c[4], message());
            // Dismisses the error, so the next case starts with no dialog open.
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // The other fields keep the last case's valid values. A decimal amount passes the checks,
        // and the confirmation shows it as typed.
        type(page, R.id.pAmount, "10.5");
        type(page, R.id.pPin, "3333");
        page.findViewById(R.id.button4).performClick();
        assertEquals("Operator : Airtel\nType : Topup\nMobile No : 9876543210\nAmount : 10.5", message());
        // The confirmation is never accepted, so wallet1 is unchanged.
        assertEquals("5000.00", member(RETAILER).get("wallet1"));
    }

    @Test
    public void billChecks() throws Exception {
        UtilityServices page = electricity();
        // A consumer without a due bill.
        field(page, "FIELD1", "999999999999");
        page.findViewById(R.id.ele_verify_btn).performClick();
        waitFor(() -> message().startsWith("No bill"));
        assertEquals("No bill due for consumer number 999999999999", message());
        press(DialogInterface.BUTTON_POSITIVE);

        // Paying without the bill: the mandatory fields, then the PIN.
        page.findViewById(R.id.ele_recharge_btn).performClick();
        assertEquals("Please Select Billing Unit", message());
        press(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) page.findViewById(R.id.detail_container).findViewWithTag("spinner2")).setSelection(2);
        field(page, "FIELD3", "400");
        field(page, "FIELDPIN", "1234");
        page.findViewById(R.id.ele_recharge_btn).performClick();
        assertEquals(page.getString(R.string.pinentercorrect), message());
        press(DialogInterface.BUTTON_POSITIVE);
        field(page, "FIELDPIN", "3333");
        page.findViewById(R.id.ele_recharge_btn).performClick();
        // With valid fields and PIN 3333 the payment goes through without a confirmation dialog
        // and returns home. wallet2 drops by the 400 typed in FIELD3, from 2500.00 to 2100.00.
        Intent back = started(HomePage.class);
        assertEquals("home", back.getStringExtra("backpage"));
        assertEquals("2100.00", member(RETAILER).get("wallet2"));

        // A verified bill is not paid without a location fix.
        field(page, "FIELD1", "100200300400");
        page.findViewById(R.id.ele_verify_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.billername) != null);
        Dialog bill = ShadowDialog.getLatestDialog();
        // Clearing the location strings makes the page refuse the payment after confirmation, so
        // the bill stays DUE.
        page.latitude = page.longitude = page.accuracy = "";
        bill.findViewById(R.id.button4).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Location detail not found", message());
        assertEquals("DUE", server.getData().find("utilityBills", "billNumber", "MSE2406100").get("status"));

        // A payment that fails on the way is told as such.
        page.latitude = "18.52";
        // register() makes UB_BillPayment throw, so the payment fails and the page shows the
        // general error string.
        server.register("UB_BillPayment", call -> { throw new IllegalStateException("down"); }, false);
        bill.findViewById(R.id.button4).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !message().isEmpty());
        assertEquals(app.getString(R.string.error_occured), message());
    }

    @Test
    public void billWithTwoChoiceFields() throws Exception {
        server.getData().add("utilityFields", "fieldId", "11", "serviceId", "4401", "name", "Bill Cycle", "type", "choice",
                "maxLen", "0", "isPf", "0", "isAf", "0", "isMandatory", "1");
        server.getData().add("masterOptions", "fieldId", "11", "label", "Monthly", "value", "M");
        server.getData().add("masterOptions", "fieldId", "11", "label", "Bimonthly", "value", "B");
        UtilityServices page = electricity();
        Spinner cycle = page.findViewById(R.id.detail_container).findViewWithTag("spinner11");
        // Three entries: the prompt and the two options.
        waitFor(() -> cycle.getAdapter().getCount() == 3);
        field(page, "FIELD1", "100200300400");
        ((Spinner) page.findViewById(R.id.detail_container).findViewWithTag("spinner2")).setSelection(2);
        cycle.setSelection(2);
        field(page, "FIELDPIN", "3333");
        page.findViewById(R.id.ele_verify_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.billername) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
        // Position 2 is Bimonthly, which is sent as its value B and listed after the amount. No
        // option was checked, so the amount stays at 1240.
        assertEquals("Please conform bill payment details\nConsumer Number:100200300400\nBilling Unit:4620\nAmount:1240\nBill Cycle:B", message());
    }
}
