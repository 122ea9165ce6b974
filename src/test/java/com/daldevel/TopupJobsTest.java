/*
 * Each test logs in as one member by phone number and password, taps a home-screen tile and drives
 * the opened screen's views the way a user would. It then checks the dialog text and the balances
 * kept in the server's data tables. The accounts are the parent 9876500002 (Sharma Mobile Point,
 * DS102) and two of its members, 9876500003 (Verma Communication, RT103) and 9876500004 (Singh
 * Recharge Centre, RT104). Wallet figures are read as "first|second", and the expected numbers
 * assume each test starts from the same seed data. Replies come back asynchronously, so every
 * dialog step is followed by waitFor before the next press or assert. Some static fields are also
 * read and reset across tests: UserSession, SelfBankMaster.bankAdapter and
 * TopupReceiveListRequest.topupReceiveList.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.adapter.TopupTransferFirst;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The top-up, wallet and bank jobs driven as a user drives them from the home screen, against the
 * replacement web service on 127.0.0.1.
 */
public class TopupJobsTest extends JobTestBase {

    @Test
    public void topupRequestWithSlip() throws Exception {
        tile(home("9876500003", "Retail@123"), R.string.topuprequest);
        TopupRequest page = open(TopupRequest.class);
        Spinner modes = page.findViewById(R.id.paymentOption);
        // The payment modes and the bank list arrive from the server, so the count is polled
        // before selecting; selecting earlier would hit an empty spinner.
        waitFor(() -> modes.getCount() == 5);
        modes.setSelection(2); // Cash On Bank: the parent's bank accounts are shown
        Spinner banks = page.findViewById(R.id.bankOption);
        waitFor(() -> banks.getCount() == 2);
        banks.setSelection(1);
        type(page, R.id.amount, "1000");
        type(page, R.id.remarks, "Deposited at MG Road");
        type(page, R.id.RefNo, "UTR5566");
        type(page, R.id.et_smspin, "3333");

        // The slip: picked from the gallery, then cropped.
        File slip = new File(page.getCacheDir(), "slip.png");
        try (FileOutputStream out = new FileOutputStream(slip)) {
            // The file is filled with the image already stored on top-up 1, so the picked slip is
            // a real decodable picture; flag 0 is Base64.DEFAULT.
            out.write(android.util.Base64.decode(server.getData().find("topups", "id", "1").get("image"), 0));
        }
        chooseImage(page, R.id.receipt_image, 1, slip);

        page.findViewById(R.id.buttonSubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // wallet 1
        // The confirmation shows the requester's balance before any change, 5000.00.
        assertTrue(message().contains("Topup Amount : 1000\nWallet Type : Regular\nRequest To : Parent\nCurrent Bal : 5000.00"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Your topup request"));
        // The new request takes id 6 because the seed data holds ids 1 to 5.
        assertEquals("Your topup request 6 of Rs 1000.00 is sent to Sharma Mobile Point (DS102)", message());
        Map<String, String> request = server.getData().find("topups", "id", "6");
        // The request goes to the parent 9876500002 with status "0", the new state, unlike "9" for
        // rejected and "2" for reversed seen in later tests.
        assertEquals("9876500002|0|Cash On Bank|ICICI Bank|UTR5566|jpg", request.get("giverUserId") + "|" + request.get("status") + "|"
                + request.get("paymentMode") + "|" + request.get("bankName") + "|" + request.get("refNo") + "|" + request.get("imageType"));
        assertFalse(request.get("image").isEmpty());
        // Sending a request moves no money; both wallets keep their seed values.
        assertEquals("5000.00|2500.00", wallets("9876500003"));
    }

    @Test
    public void acceptAndRejectRequests() throws Exception {
        tile(home("9876500002", "Dist@123"), R.string.topuprequestlist);
        TopupRequestList page = open(TopupRequestList.class);
        ExpandableListView list = page.findViewById(R.id.exp_list);
        // The distributor starts with two open requests, ids 4 and 5.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Accept the first (Singh Recharge Centre, Rs 200 and 2.50% commission).
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.btn_action).performClick();
        // Showing a dialog fragment commits a fragment transaction on the main looper; idling it
        // first lets findFragmentByTag find the dialog.
        ShadowLooper.idleMainLooper();
        Dialog topupDialog = ((TopupDialog) page.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) topupDialog.findViewById(R.id.remarks)).setText("Cash received");
        topupDialog.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> message().startsWith("Topup request 4"));
        // Rs 200 plus 2.50% commission is 200 + 5 = 205.00, the amount given.
        assertEquals("Topup request 4 is accepted. Rs 205.00 given to Singh Recharge Centre (RT104)", message());
        // 75000.00 − 205.00 = 74795.00 leaves the giver, and only the first wallet changes.
        assertEquals("74795.00|20000.00", wallets("9876500002"));
        // 120.00 + 205.00 = 325.00 lands in the member's first wallet.
        assertEquals("325.00|40.00", wallets("9876500004"));
        // The session's cached balance is updated to the same pair the server holds.
        assertEquals("74795.00|20000.00", UserSession.getBalance());
        press(DialogInterface.BUTTON_POSITIVE);
        // An accepted request drops out of the list, so the other one moves to group 0.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

        // Reject the other: only its status changes.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        ((TopupDialog) page.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btnReject).performClick();
        waitFor(() -> message().startsWith("Topup request 5"));
        assertEquals("Topup request 5 is rejected", message());
        // Rejecting only sets status "9"; the balances on the next lines are untouched.
        assertEquals("9", server.getData().find("topups", "id", "5").get("status"));
        assertEquals("74795.00|20000.00", wallets("9876500002"));
        assertEquals("5000.00|2500.00", wallets("9876500003"));
    }

    @Test
    public void acceptAcrossRotationAndClose() throws Exception {
        tile(home("9876500002", "Dist@123"), R.string.topuprequestlist);
        // The activity is rebuilt from the intent the home tile started, so it gets the same
        // extras as the real launch.
        ActivityController<TopupRequestList> screen = Robolectric.buildActivity(TopupRequestList.class, started(TopupRequestList.class)).setup();
        ExpandableListView list = screen.get().findViewById(R.id.exp_list);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate(); // rotation: the dialog comes back with its order
        TopupDialog topupDialog = (TopupDialog) screen.get().getFragmentManager().findFragmentByTag("dialog");
        // After recreate, the restored dialog still shows order 4, so its order survives the
        // configuration change.
        assertEquals("4", text(topupDialog.getView(), R.id.dialog_oid));
        topupDialog.getDialog().findViewById(R.id.btnAccept).performClick();
        assertTrue(BasePage.isProgressShowing()); // no second tap reaches accept
        // Dismissing before the reply must not lose the result; the message below still arrives.
        topupDialog.getDialog().dismiss(); // closed before the reply
        waitFor(() -> message().startsWith("Topup request 4"));
        assertEquals("Topup request 4 is accepted. Rs 205.00 given to Singh Recharge Centre (RT104)", message());
    }

    @Test
    public void receivedTopupsByStatusAndDate() throws Exception {
        tile(home("9876500003", "Retail@123"), R.string.topuprcv);
        TopupReceiveList page = open(TopupReceiveList.class);
        pickDate(page, R.id.setTrnFromdate, 2024, 5, 1);
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        TopupReceiveListReport report = open(TopupReceiveListReport.class);
        RecyclerView rows = report.findViewById(R.id.listTopupReceiveReport);
        // From the chosen date, three received top-ups match, newest first.
        assertEquals(3, count(rows));
        View first = row(rows, 0);
        assertEquals("Accepted", text(first, R.id.tstatus));
        assertEquals("1025.00", text(first, R.id.tamount));
        assertEquals("Sharma Mobile Point (DS102)", text(first, R.id.tby));

        // A fresh activity is built directly instead of going back, so the second query starts
        // from a clean form.
        TopupReceiveList again = Robolectric.buildActivity(TopupReceiveList.class).setup().get();
        pickDate(again, R.id.setTrnFromdate, 2024, 5, 26);
        ((Spinner) again.findViewById(R.id.trStatus)).setSelection(3); // Pending
        again.findViewById(R.id.btn_ledgerSubmit).performClick();
        // The report intent is consumed but the report is not opened; the result is read from the
        // static list the submit fills.
        started(TopupReceiveListReport.class);
        assertEquals(1, com.norvalia.receipt.TopupReceiveListRequest.topupReceiveList.size());
        // The later date plus the Pending filter leaves the single 1500.00 request.
        assertEquals("1500.00", com.norvalia.receipt.TopupReceiveListRequest.topupReceiveList.get(0).getOrderAmount());
    }

    @Test
    public void topupListReceiptAndReverse() throws Exception {
        // A second accepted top-up, id 6 of 200.00 plus commission to Singh Recharge Centre, gives
        // the list a row that remains after top-up 1 is reversed.
        server.getData().add("topups", "id", "6", "userId", "9876500004", "giverUserId", "9876500002", "paymentMode", "Topup Transfer",
                "amount", "200.00", "topupAmount", "205.00", "wallet", "1", "remarks", "", "image", "", "date", "01/06/2024 10:00:00",
                "topupDate", "01/06/2024 10:00:00", "status", "1", "outstanding", "0.00");
        tile(home("9876500002", "Dist@123"), R.string.topuplist);
        TopupList page = open(TopupList.class);
        pickDate(page, R.id.setTrnFromdate, 2024, 5, 1);
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // wallet 1
        TopupListReport report = open(TopupListReport.class);
        // The outstanding total comes from the server's data, not from the rows shown.
        assertEquals("3000.00", text(report, R.id.txt_outstanding));
        RecyclerView rows = report.findViewById(R.id.listTopupReceiveReport);
        assertEquals(2, count(rows));
        View row = row(rows, 0);
        assertEquals("Verma Communication", text(row, R.id.fname));

        // The receipt is the slip the member sent with the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.findViewById(R.id.download_receipt).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imageview) != null);
        ImageView slip = ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
        // Width 16 matches the stored slip of top-up 1, so the receipt shown is decoded from that
        // request's image.
        assertEquals(16, ((BitmapDrawable) slip.getDrawable()).getBitmap().getWidth());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) row.findViewById(R.id.edtRemarks)).setText("Sent twice");
        row.findViewById(R.id.btnReverse).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown("Topup 1 of Rs 1025.00 is reversed from Verma Communication (RT103)"));
        assertTrue(shown("Topup 1 of Rs 1025.00 is reversed from Verma Communication (RT103)"));
        // The reverse returns 1025.00 to the giver: 75000.00 + 1025.00 = 76025.00.
        assertEquals("76025.00|20000.00", wallets("9876500002"));
        // The same amount leaves the member: 5000.00 − 1025.00 = 3975.00.
        assertEquals("3975.00|2500.00", wallets("9876500003"));
        // Status "2" marks the reversed top-up; the row is kept in the table, not deleted.
        assertEquals("2", server.getData().find("topups", "id", "1").get("status"));

        // The reversed top-up has left the list; the next reverse confirms the row it sends.
        waitFor(() -> count(rows) == 1);
        ((EditText) row(rows, 0).findViewById(R.id.edtRemarks)).setText("Wrong member");
        row(rows, 0).findViewById(R.id.btnReverse).performClick();
        // The confirmation names the remaining row's firm and 205.00. This shows the rebound row
        // sends its own data, not that of the removed top-up.
        assertTrue(message(), message().startsWith("Are you sure you want to reverse money? \nFirm : Singh Recharge Centre\nAmount : 205.00"));
    }

    @Test
    public void topupTransferToMember() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        // The member list is read from the local database, so the test waits until both members
        // are stored before opening the tile.
        waitFor(() -> rows(home, com.norvalia.HelperLib.DbHelper.MEMBER_TABLE) == 2);
        tile(home, R.string.txt_topup);
        TopupTransferFirst first = open(TopupTransferFirst.class);
        RecyclerView members = first.findViewById(R.id.listMemberlist);
        // The row is chosen by member code rather than by position, so the test does not depend on
        // list order.
        for (int p = 0; p < count(members); p++) {
            if (text(row(members, p), R.id.membercode).equals("RT104")) row(members, p).performClick();
        }
        TopupTransfer page = open(TopupTransfer.class);
        press(DialogInterface.BUTTON_POSITIVE); // wallet 1
        // The member's details load asynchronously, and the balance field is only valid once
        // memberLoaded is set.
        waitFor(() -> page.memberLoaded);
        // 120.00 is the member's first-wallet balance before the transfer.
        assertEquals("120.00", text(page, R.id.topup_bal1));
        type(page, R.id.topup_amnt, "500");
        type(page, R.id.smspin, "2222");
        page.findViewById(R.id.button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Rs 512.50"));
        // 500.00 plus 2.50% discount is 500 + 12.50 = 512.50, the amount actually credited.
        assertEquals("Rs 512.50 (Rs 500.00 and 2.50% discount) transferred to Singh Recharge Centre (RT104). Topup ID 6", message());
        // 75000.00 − 512.50 = 74487.50 on the giver's first wallet.
        assertEquals("74487.50|20000.00", wallets("9876500002"));
        // 120.00 + 512.50 = 632.50 on the member's first wallet.
        assertEquals("632.50|40.00", wallets("9876500004"));
        // Outstanding records the undiscounted 500.00, not the 512.50 credited.
        assertEquals("500.00", member("9876500004").get("outstanding"));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the final OK, the member list is reopened with the member's code, RT104, as the
        // "position" extra.
        assertEquals("RT104", started(TopupTransferFirst.class).getStringExtra("position"));
    }

    @Test
    public void topupTransferFromSecondWalletAfterCancel() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        waitFor(() -> rows(home, com.norvalia.HelperLib.DbHelper.MEMBER_TABLE) == 2);
        TopupTransferFirst first = open(home, R.string.txt_topup, TopupTransferFirst.class);
        RecyclerView members = first.findViewById(R.id.listMemberlist);
        for (int p = 0; p < count(members); p++) {
            if (text(row(members, p), R.id.membercode).equals("RT104")) row(members, p).performClick();
        }
        TopupTransfer page = open(TopupTransfer.class);
        wallet(2);
        waitFor(() -> page.memberLoaded);
        type(page, R.id.smspin, "2222");
        // A lone "." is not an amount and is refused with the correct-amount message before
        // anything is sent.
        type(page, R.id.topup_amnt, ".");
        assertEquals(page.getString(R.string.plsentercrectamnt), submit(page, R.id.button));
        type(page, R.id.topup_amnt, "100");
        submit(page, R.id.button);
        press(DialogInterface.BUTTON_NEGATIVE); // CANCEL, then submit again
        // A cancelled confirmation must leave the form usable for a second submit.
        submit(page, R.id.button);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Rs "));
        // Both first wallets keep their seed values, 75000.00 and 120.00, so the transfer chosen
        // from wallet 2 never touches wallet 1.
        assertEquals("75000.00", member("9876500002").get("wallet1"));
        assertEquals("120.00", member("9876500004").get("wallet1"));
    }

    @Test
    public void walletTransfer() throws Exception {
        tile(home("9876500003", "Retail@123"), R.string.txt_wallet_transfer);
        WalletTransfer page = open(WalletTransfer.class);
        assertEquals("2500.00", text(page, R.id.avamount));
        type(page, R.id.samount, "1000");
        type(page, R.id.remarks, "For recharges");
        page.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> message().startsWith("Amount"));
        // The amount is shown unformatted as 1000.0, while the discount is 0.50% of 1000 = 5.00.
        assertEquals("Amount : 1000.0\nDisc(%) : 0.50\nDisc(Rs) : 5.00\nTransfer Amount : 1000.0\n", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Rs 1000.00"));
        // 1000.00 moves from the second wallet to the first: 5000 + 1000 = 6000 and 2500 − 1000 =
        // 1500.
        assertEquals("6000.00|1500.00", wallets("9876500003"));
        // The 5.00 discount adds to the stored 85.20: 85.20 + 5.00 = 90.20.
        assertEquals("90.20", member("9876500003").get("discount"));
        // The available-amount label is refreshed from the new second-wallet balance without
        // reopening the page.
        assertEquals("1500.00", text(page, R.id.avamount));
    }

    @Test
    public void addMoneyByUpi() throws Exception {
        tile(home("9876500003", "Retail@123"), R.string.addmoney);
        IcIcIUPI page = open(IcIcIUPI.class);
        press(DialogInterface.BUTTON_POSITIVE); // Regular Wallet
        ImageView qr = page.findViewById(R.id.iv_qrcode);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The on-screen QR bitmap and the shared file are checked with the same width, so the
        // share sends the image at full size.
        assertEquals((33 + 8) * 4, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        page.findViewById(R.id.btnshare).performClick();
        // The share goes through a chooser, and the real send intent is carried in EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is read back through the content resolver, which proves the file was
        // written and is readable.
        assertEquals((33 + 8) * 4, BitmapFactory.decodeStream(page.getContentResolver().openInputStream(image)).getWidth());

        type(page, R.id.et_amount, "250");
        page.findViewById(R.id.btnupipayment).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent pay = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The typed amount appears as am=250 with currency INR in the pay link.
        assertEquals("upi://pay?pa=topuphub.rt103w1@icici&pn=TopUpHub&tr=RT103W1&am=250&cu=INR", pay.getDataString());
        // The UPI app stands in: it answers the payment intent.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        // A SUCCESS status in the result clears the amount field for the next payment.
        assertEquals("", text(page, R.id.et_amount));
    }

    @Test
    public void redeemDiscount() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        tile(home, R.string.redeem);
        // The redeem tile opens a dialog fragment on the home screen itself, not a new activity.
        Dialog dialog = ((RedeemDiscountDialog) home.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The field is prefilled with the whole discount, 85.20.
        assertEquals("85.20", ((EditText) dialog.findViewById(R.id.remarks)).getText().toString());
        ((EditText) dialog.findViewById(R.id.remarks)).setText("50");
        // In this dialog the btnReject button is the one that sends the redeem.
        dialog.findViewById(R.id.btnReject).performClick();
        waitFor(() -> message().startsWith("Rs 50.00"));
        assertEquals("Rs 50.00 of your discount is added to your Regular Wallet", message());
        // The 50.00 redeemed goes to the first wallet: 5000.00 + 50.00 = 5050.00.
        assertEquals("5050.00|2500.00", wallets("9876500003"));
        // 85.20 − 50.00 = 35.20 remains, and the session value below matches.
        assertEquals("35.20", member("9876500003").get("discount"));
        assertEquals("35.20", UserSession.getDiscount());
    }

    @Test
    public void ownBankAccounts() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        // The static adapter is cleared first, so the wait below sees the one built by this page
        // and not one left by an earlier test.
        SelfBankMaster.bankAdapter = null;
        tile(home, R.string.selfbamk);
        SelfBankMaster page = open(SelfBankMaster.class);
        waitFor(() -> SelfBankMaster.bankAdapter != null);
        android.widget.AutoCompleteTextView bank = page.findViewById(R.id.bankList);
        bank.setText("HDF");
        // Typing "HDF" filters the suggestions down to one bank.
        waitFor(() -> SelfBankMaster.bankAdapter.getCount() == 1);
        // The item listener is called directly for position 0 with null views, the same as picking
        // the single suggestion.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(page, R.id.branchName, "Baner, Pune");
        type(page, R.id.AccountNo, "50100223344556");
        type(page, R.id.AccountName, "Deepak Sharma");
        type(page, R.id.ifscCode, "HDFC0001234");
        type(page, R.id.accType, "Saving");
        page.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> message().startsWith("Bank account"));
        assertEquals("Bank account 50100223344556 of HDFC Bank is added", message());
        // A successful add clears the form, so an immediate second submit is refused for want of a
        // bank.
        assertEquals("Please Select Bank", submit(page, R.id.btnSubmit));

        page.findViewById(R.id.selfbanklist).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bankList_lv) != null);
        // The seed account plus the one just added makes two.
        assertEquals(2, count(ShadowDialog.getLatestDialog().findViewById(R.id.bankList_lv)));

        // The standalone list screen shows the same two accounts, with the new one second.
        SelfBanklist list = Robolectric.buildActivity(SelfBanklist.class).setup().get();
        RecyclerView banks = list.findViewById(R.id.bankList_lv);
        waitFor(() -> count(banks) == 2);
        View row = row(banks, 1);
        assertEquals("HDFC Bank", text(row, R.id.txt_sb_bank));
        assertEquals("Baner, Pune", text(row, R.id.txt_sb_branch));
        assertEquals("HDFC0001234", text(row, R.id.txt_sb_ifsc));
    }

    @Test
    public void bankDetailsFromLogin() throws Exception {
        tile(home("9876500003", "Retail@123"), R.string.bankdetails);
        BankDetailsActivity page = open(BankDetailsActivity.class);
        RecyclerView banks = page.findViewById(R.id.report_list);
        // The member's two bank accounts are listed without any input, in seed order.
        assertEquals(2, count(banks));
        assertEquals("State Bank of India", text(row(banks, 0), R.id.b_name));
        assertEquals("SBIN0000691", text(row(banks, 0), R.id.ifsc));
    }
}
