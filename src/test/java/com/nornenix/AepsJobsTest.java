/*
 * These tests run the AEPS jobs end to end: they sign in, open the AEPS home through the access
 * key, open a service screen from one of its buttons, and drive it with the helpers at the bottom.
 * The customer helper fills in Aadhaar and mobile once the bank list has loaded, pickBank fires
 * the drop-down's listener, and capture answers every chooser request with the RD device's reply.
 * reply and aepsPress work the dialog that is on top. Results are checked against the server's
 * accounts, member wallets and agent records. Two shadows make printing observable: the WebView
 * gets a print adapter that finishes at once, and print jobs are recorded by name in a static
 * list.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldevel.HomePage;
import com.daldevel.JobTestBase;
import com.daldevel.rdservice.RdServiceDevice;
import com.norvalia.AppStrings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AEPS jobs (A1-A5) as the retailer 9876500003 does them, from the BBPS tile of the home page,
 * against the replacement AEPS service and the stand-in RD service device. Ramesh (Aadhaar
 * 234567890123) has 12500.00 at State Bank of India and 3000.00 at Bank of Baroda.
 */
@Config(shadows = {AepsJobsTest.PrintingWebView.class, AepsJobsTest.PrintSpooler.class})
public class AepsJobsTest extends JobTestBase {

    static final String RAMESH = "234567890123";
    static final String AGENT_UID = "456789012345";

    // JUnit builds a new instance for each test, so every test gets its own device.
    final RdServiceDevice device = new RdServiceDevice("MFS100-7765");

    // The job list is static and would otherwise keep the names from earlier tests; by default the
    // device presents the customer's Aadhaar.
    @Before
    public void freshState() {
        PrintSpooler.jobs.clear();
        device.present(RAMESH);
    }

    @Test
    public void a1_accessKeyOpensAepsHomeAndItsResultReturnsToHomePage() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        Intent intent = openAeps(home);
        Map<String, String> session = server.getData().find("aepsSessions", "userId", "9876500003");
        assertEquals(session.get("sessionId"), intent.getStringExtra("sesionkey"));
        assertEquals(session.get("accessKey"), intent.getStringExtra("accesskey"));
        assertEquals("https://api.novitypay.com/NPWAPI/", intent.getStringExtra("URL"));
        NPHomePage page = Robolectric.buildActivity(NPHomePage.class, intent).setup().get();

        // back from a service closes the AEPS session and shows its message on the AEPS home
        open(page, R.id.btn_npcashwithdraw, NPAeps.class).onBackPressed();
        // Rebuilds the AEPS home from the intent the service screen started on back.
        Robolectric.buildActivity(NPHomePage.class, started(NPHomePage.class)).setup();
        assertEquals("AEPS session closed", aepsMessage());
        assertNull(server.getData().find("aepsSessions", "userId", "9876500003"));

        page.onBackPressed();
        // Passes the AEPS home's result code and intent to the home page under the request code it
        // used, just as the system would.
        shadowOf(home).callOnActivityResult(AppStrings.novityPayRequestCode, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        assertEquals("0 - AEPS session closed", dialogText());
    }

    @Test
    public void a2_cashWithdrawalBalanceEnquiryAndMiniStatement() throws Exception {
        NPAeps aeps = open(aepsHome(), R.id.btn_npcashwithdraw, NPAeps.class);
        customer(aeps, RAMESH, "9812345678");
        aeps.findViewById(R.id.fivehundred).performClick();
        pickBank(aeps, "State Bank of India");
        // Position 2 of the service option is the device type; capture refuses to run until one is
        // chosen.
        select(aeps, R.id.npserviceOption, 2);
        capture(aeps);
        assertEquals("Customer Finger Print Data Access Successfully.", aepsMessage());
        aeps.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(aepsMessage().contains("Bank : State Bank of India") && aepsMessage().contains("Amount : 500"));
        reply("Cash Withdrawal Successful\nAmount : Rs 500.00\nAvailable Balance : Rs 12000.00\n DO you want receipt ?");
        assertEquals("12000.00", account(RAMESH, "607094").get("balance"));
        assertEquals("3000.00", member("9876500003").get("wallet2"));
        aepsPress(R.id.np_dialog_negative);

        select(aeps, R.id.sp_trntype, 1);
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        reply("Balance Enquiry Successful\nAvailable Balance : Rs 12000.00\n DO you want receipt ?");
        aepsPress(R.id.np_dialog_negative);

        select(aeps, R.id.sp_trntype, 2);
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        // Answering yes to the receipt prints the statement instead of showing it.
        aepsPress(R.id.np_dialog_positive);
        String statement = printed(aeps);
        assertTrue(statement.contains("Available Balance : Rs 12000.00"));
        // The statement lists the newest entry first: the 500.00 debit leaving 12000.00, then an
        // older 2000.00 debit leaving 12500.00.
        assertTrue(statement.contains("<td>Cash Withdrawal</td><td>500.00 Dr</td><td>12000.00</td></tr><tr>"));
        assertTrue(statement.contains("<td>Cash Withdrawal</td><td>2000.00 Dr</td><td>12500.00</td></tr></table>"));
        // The Aadhaar field is cleared once the job is done.
        assertEquals("", ((EditText) aeps.findViewById(R.id.npet_uid)).getText().toString());
    }

    @Test
    public void a3_aadhaarPayWithFace() throws Exception {
        NPAdharpay pay = open(aepsHome(), R.id.btn_npaadharpay, NPAdharpay.class);
        customer(pay, RAMESH, "9812345678");
        pay.findViewById(R.id.hundred).performClick();
        pickBank(pay, "Bank of Baroda");
        // KYC type 1 is face capture. For this screen, capture happens after Confirm, not before
        // it.
        select(pay, R.id.sp_np_kyc_type, 1);
        pay.findViewById(R.id.buttonConfirm).performClick();
        capture(pay);
        assertTrue(aepsMessage().contains("Amount : 1000") && aepsMessage().contains("Bank : Bank of Baroda"));
        reply("Aadhaar Pay Successful\nAmount : Rs 1000.00\nAvailable Balance : Rs 2000.00\n DO you want receipt ?");
        // 3000.00 - 1000.00 leaves 2000.00 in that account, and wallet2 goes from 2500.00 to
        // 3500.00.
        assertEquals("2000.00", account(RAMESH, "608112").get("balance"));
        assertEquals("3500.00", member("9876500003").get("wallet2"));
        aepsPress(R.id.np_dialog_negative);
        assertEquals("", ((EditText) pay.findViewById(R.id.npet_uid)).getText().toString());
    }

    @Test
    public void aadhaarPayAsksForTheAmountAndAPickedBank() throws Exception {
        NPAdharpay pay = open(aepsHome(), R.id.btn_npaadharpay, NPAdharpay.class);
        customer(pay, RAMESH, "9812345678");
        select(pay, R.id.sp_np_kyc_type, 1);
        pay.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(pay.getString(R.string.npplsenteramnt), aepsMessage());
        pay.findViewById(R.id.hundred).performClick();
        type(pay, R.id.bankList, "Bank of Baroda"); // typed, not picked from the list
        pay.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Select Bank", aepsMessage());
    }

    @Test
    public void eachFaceCaptureAsksWithItsOwnTransactionId() throws Exception {
        NPHomePage page = aepsHome();
        NPAdharpay pay = open(page, R.id.btn_npaadharpay, NPAdharpay.class);
        customer(pay, RAMESH, "9812345678");
        pay.findViewById(R.id.hundred).performClick();
        pickBank(pay, "Bank of Baroda");
        NPAeps aeps = open(page, R.id.btn_npbalanceenquiry, NPAeps.class);
        customer(aeps, RAMESH, "9812345678");
        // The 2FA screen is opened from the AEPS home, so the agent's Aadhaar and mobile are
        // filled in there first.
        type(page, R.id.npet_agentuid, AGENT_UID);
        type(page, R.id.npet_agentmobile, "9876500003");
        NPAepsFAAuthentication fa = open(page, R.id.btn_np2faauthentication, NPAepsFAAuthentication.class);
        for (Activity screen : new Activity[]{pay, aeps, fa}) {
            select(screen, R.id.sp_np_kyc_type, 1);
            String first = faceTxnId(screen);
            // Advances the main looper's clock by one second between the two captures.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertNotEquals(screen.getLocalClassName(), first, faceTxnId(screen));
        }
    }

    @Test
    public void a4_agentRegistersAndAuthenticatesThenOpensAeps() throws Exception {
        // The agent's own finger is the one captured for 2FA.
        device.present(AGENT_UID);
        NPAepsFAAuthentication fa = twoFactor(R.id.btn_np2faregistration);
        assertEquals("Agent 2FA Registration is pending", aepsMessage());
        select(fa, R.id.npserviceOption, 1);
        fa.findViewById(R.id.buttonConfirm).performClick();
        capture(fa);
        reply("Agent 2FA Registration Successful");
        aepsPress(R.id.np_dialog_positive);
        waitFor(() -> aepsMessage().equals("Agent 2FA Authentication Successful"));
        aepsPress(R.id.np_dialog_positive);
        assertEquals("Home", started(NPAeps.class).getStringExtra("pagenm"));
        Map<String, String> agent = server.getData().find("aepsAgents", "userId", "9876500003");
        assertEquals(AGENT_UID, agent.get("aadhaar"));
        assertTrue(!agent.get("authenticated").isEmpty());
    }

    @Test
    public void a5_receiptOfATransactionIsPrinted() throws Exception {
        NPAeps aeps = open(aepsHome(), R.id.btn_npbalanceenquiry, NPAeps.class);
        customer(aeps, RAMESH, "9812345678");
        select(aeps, R.id.sp_trntype, 1); // at the bank preset on the screen, Bank of Baroda
        select(aeps, R.id.npserviceOption, 2);
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        reply("Balance Enquiry Successful\nAvailable Balance : Rs 3000.00\n DO you want receipt ?");
        aepsPress(R.id.np_dialog_positive);
        String receipt = printed(aeps);
        // Each value must appear in the printed receipt. The Aadhaar is masked down to its last
        // four digits, so 234567890123 shows as XXXXXXXX0123.
        for (String row : new String[]{"Verma Communication", "AE2 | 600000000002", "Balance Enquiry", "Bank of Baroda",
                "9812345678", "XXXXXXXX0123", "608112000002", "3000.00", "SUCCESS", "0.0"}) {
            assertTrue(row, receipt.contains(row));
        }
        // Finds the first asset image the receipt refers to.
        Matcher image = Pattern.compile("file:///android_asset/([^\"]+)").matcher(receipt);
        assertTrue(image.find());
        // open throws if that asset does not exist, which fails the test.
        aeps.getAssets().open(image.group(1)).close(); // the logo the receipt shows is there
    }

    @Test
    public void theDeviceChosenIsChosenAgainAtTheNextWithdrawal() throws Exception {
        NPHomePage home = aepsHome();
        NPAeps first = open(home, R.id.btn_npcashwithdraw, NPAeps.class);
        customer(first, RAMESH, "9812345678");
        select(first, R.id.npserviceOption, 2);
        NPAeps next = open(home, R.id.btn_npcashwithdraw, NPAeps.class);
        assertEquals(2, ((Spinner) next.findViewById(R.id.npserviceOption)).getSelectedItemPosition());
    }

    // Each input mistake is fixed one at a time so that the next check's message shows. The order
    // is: Aadhaar, mobile, amount, zero amount, bank, capture, device type.
    @Test
    public void inputMistakesAreAnsweredWithTheirMessages() throws Exception {
        NPAeps aeps = open(aepsHome(), R.id.btn_npcashwithdraw, NPAeps.class);
        waitFor(() -> banks(aeps) != null);
        aeps.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals(aeps.getString(R.string.plsenteraaharno), aepsMessage());
        // An 11-digit Aadhaar passes the screen; only the 5-digit mobile is refused here.
        customer(aeps, "23456789012", "98123");
        assertEquals(aeps.getString(R.string.plsentermobileno), aepsMessage());
        customer(aeps, "23456789012", "9812345678");
        aeps.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(aeps.getString(R.string.npplsenteramnt), aepsMessage());
        type(aeps, R.id.npet_walletamount, "0");
        aeps.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(aeps.getString(R.string.npplsentercrectamnt), aepsMessage());
        aeps.findViewById(R.id.fivehundred).performClick();
        aeps.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Select Bank", aepsMessage());
        pickBank(aeps, "State Bank of India");
        aeps.findViewById(R.id.buttonConfirm).performClick();
        // No capture has been made yet, so Confirm is refused.
        assertEquals("Invalid Captured Data, Please Try Again", aepsMessage());
        aeps.findViewById(R.id.buttoncustcap).performClick();
        assertEquals("Please Select Device Type", aepsMessage());
        // the service answers what the screen doesn't check: an Aadhaar number of 11 digits
        device.present("23456789012");
        select(aeps, R.id.npserviceOption, 2);
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        reply("Invalid Aadhaar number, it must have 12 digits");
    }

    @Test
    public void theBankRefusesWhatTheDeviceTheBiometricOrTheBalanceDoesNotAllow() throws Exception {
        NPAeps aeps = open(aepsHome(), R.id.btn_npcashwithdraw, NPAeps.class);
        customer(aeps, RAMESH, "9812345678");
        pickBank(aeps, "State Bank of India");
        select(aeps, R.id.npserviceOption, 2);
        device.setReady(false);
        capture(aeps);
        assertEquals(aeps.getString(R.string.nprdservicestatus), aepsMessage());

        device.setReady(true);
        // Presents another person's finger for the customer's Aadhaar.
        device.present("345678901234");
        type(aeps, R.id.npet_walletamount, "500");
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        reply("Biometric authentication failed, the biometric does not match the Aadhaar number");
        aepsPress(R.id.np_dialog_positive);
        aeps.findViewById(R.id.buttonConfirm).performClick(); // each reply clears the capture
        assertEquals("Invalid Captured Data, Please Try Again", aepsMessage());

        device.present(RAMESH);
        type(aeps, R.id.npet_walletamount, "12501");
        capture(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        reply("Insufficient balance in the customer's account");
        assertEquals("12500.00", account(RAMESH, "607094").get("balance"));
        assertEquals("2500.00", member("9876500003").get("wallet2"));
    }

    @Test
    public void agentAuthenticationWaitsForRegistration() throws Exception {
        device.present(AGENT_UID);
        NPAepsFAAuthentication fa = twoFactor(R.id.btn_np2faauthentication);
        assertEquals("Agent 2FA Authentication is pending", aepsMessage());
        select(fa, R.id.sp_np_kyc_type, 1);
        fa.findViewById(R.id.buttonConfirm).performClick();
        capture(fa);
        reply("Agent 2FA Registration is pending");
        aepsPress(R.id.np_dialog_positive);
        assertTrue(!fa.isFinishing());
        assertNull(server.getData().find("aepsAgents", "userId", "9876500003"));
    }

    // ---- the steps ----

    /** Taps the BBPS tile, which asks the access key; the AEPS home it opens. */
    Intent openAeps(HomePage home) throws InterruptedException {
        // The BBPS tile opens the AEPS home; the intent it started carries the session extras.
        tile(home, R.string.lbl_bbps);
        return started(NPHomePage.class);
    }

    NPHomePage aepsHome() throws InterruptedException {
        // Signs in as the retailer, opens AEPS and builds the AEPS home from the started intent.
        return Robolectric.buildActivity(NPHomePage.class, openAeps(home("9876500003", "Retail@123"))).setup().get();
    }

    <T extends Activity> T open(NPHomePage page, int button, Class<T> screen) throws InterruptedException {
        // Taps the service button and returns the screen it started.
        page.findViewById(button).performClick();
        return open(screen);
    }

    NPAepsFAAuthentication twoFactor(int button) throws InterruptedException {
        // Each call signs in again and opens a fresh AEPS home with the agent's details filled in.
        NPHomePage page = aepsHome();
        type(page, R.id.npet_agentuid, AGENT_UID);
        type(page, R.id.npet_agentmobile, "9876500003");
        return open(page, button, NPAepsFAAuthentication.class);
    }

    /** Once the bank list is in: the customer's Aadhaar and mobile numbers, then Proceed. */
    static void customer(Activity screen, String aadhaar, String mobile) throws InterruptedException {
        // Proceed is only tapped after the bank list adapter exists; tapping earlier would check
        // against a screen that is not ready.
        waitFor(() -> banks(screen) != null);
        type(screen, R.id.npet_uid, aadhaar);
        type(screen, R.id.npet_mobile, mobile);
        screen.findViewById(R.id.npaepsaddmoney_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ListAdapter banks(Activity screen) {
        // Null until the screen has loaded its banks.
        return ((AutoCompleteTextView) screen.findViewById(R.id.bankList)).getAdapter();
    }

    /** Picks the bank in the bank field's drop-down. */
    static void pickBank(Activity screen, String name) {
        // Finds the entry by its exact text and fires the item listener with null views. If no
        // entry matches, nothing happens, and the screen then reports that no bank is selected.
        AutoCompleteTextView field = screen.findViewById(R.id.bankList);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).toString().equals(name)) {
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
    }

    /** Taps the capture button where there is one, then lets the device answer each request. */
    void capture(Activity screen) {
        // Some screens hide or lack the capture button and start the capture from Confirm instead.
        if (screen.findViewById(R.id.buttoncustcap) != null && screen.findViewById(R.id.buttoncustcap).isShown()) {
            screen.findViewById(R.id.buttoncustcap).performClick();
        }
        // Drains every activity started for a result. Only chooser requests are answered with the
        // device's reply, and the rest are dropped, so later checks see only new requests.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(r.intent.getAction())) {
                shadowOf(screen).receiveResult(r.intent, Activity.RESULT_OK, device.answer(r.intent));
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /** Starts a face capture; the transaction id the request to the face RD app carries. */
    static String faceTxnId(Activity screen) {
        // The withdrawal screen captures from its capture button, and the others from Confirm.
        screen.findViewById(screen instanceof NPAeps ? R.id.buttoncustcap : R.id.buttonConfirm).performClick();
        // The chooser wraps the face RD request, and the actual intent is its EXTRA_INTENT.
        Intent face = shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Matcher id = Pattern.compile("name=\"txnId\" value=\"(\\d+)\"").matcher(face.getStringExtra("request"));
        assertTrue(id.find());
        return id.group(1);
    }

    /** OK on the confirmation, then the service's answer. */
    static void reply(String expected) throws InterruptedException {
        // Confirms the dialog, then waits for the service's answer to show and asserts it, so a
        // different answer fails with both messages printed.
        aepsPress(R.id.np_dialog_positive);
        waitFor(() -> aepsMessage().equals(expected));
        assertEquals(expected, aepsMessage());
    }

    /** The page handed to the printer once loaded. */
    static String printed(Activity screen) throws Exception {
        // The WebView lives in a private field whose name differs by screen, so it is read by
        // reflection.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField(screen instanceof NPAeps ? "receiptWebView" : "webView");
        field.setAccessible(true);
        waitFor(() -> getQuietly(field, screen) != null);
        WebView page = (WebView) field.get(screen);
        ShadowWebView shadow = shadowOf(page);
        // Fires the page-finished callback by hand, since no page really loads; that is what makes
        // the screen print.
        shadow.getWebViewClient().onPageFinished(page, "about:blank"); // the page has loaded
        assertEquals("Document", PrintSpooler.jobs.get(0));
        // The screen is expected to drop its WebView once the job is handed to the printer.
        assertNull(field.get(screen));
        // Returns the HTML the screen loaded into the WebView.
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    // Turns the checked exception into a test failure so the read can be used inside the wait's
    // lambda.
    static Object getQuietly(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    Map<String, String> account(String aadhaar, String iin) {
        // The customer has one account per bank, so the one wanted is picked by its IIN; null if
        // there is none.
        for (Map<String, String> a : server.getData().findAll("aepsAccounts", "aadhaar", aadhaar)) {
            if (a.get("iin").equals(iin)) return a;
        }
        return null;
    }

    /** The message of the AEPS dialog on top, or "". */
    static String aepsMessage() {
        // Reads only a dialog that is still showing, so a dismissed dialog counts as "" and waits
        // keep polling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.np_dialog_message);
        return text == null ? "" : text.getText().toString();
    }

    static void aepsPress(int button) {
        // Idles the main looper so the work the button queued has run before the next step.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- the printer: Robolectric's WebView has no print adapter and no print service runs ----

    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        /**
         * Lays out at once as a single document and reports every requested page as written, so a
         * print can finish without a print service.
         */
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                                     LayoutResultCallback callback, Bundle extras) {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                                    WriteResultCallback callback) {
                    callback.onWriteFinished(pages);
                }
            };
        }
    }

    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so the test can read it after the screen printed; cleared before every test.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Records only the job name and returns no job.
            jobs.add(printJobName);
            return null;
        }
    }
}
