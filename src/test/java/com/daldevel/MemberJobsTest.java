/*
 * Drives the member, outstanding, voucher, report, KYC and receipt screens as a user would. Each
 * test logs in through JobTestBase against the server, seeds or changes the server's data through
 * getData() or member(), and then checks what the screens, dialogs and server rows show. Several
 * tests first wait for the member sync that follows login to fill the local member table, because
 * the screens list members from it. The last test calls the request classes directly, with a
 * callback, to follow one member's outstanding through top-ups, an other sale and a voucher.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.adapter.Addamotoutstanding;
import com.daldevel.stubserver.CoreMethods;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.receipt.SaleReportRequest;
import com.norvalia.receipt.VoucherEntryRequest;
import com.norvalia.receipt.VoucherReportRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The member, outstanding, voucher, report, KYC and receipt jobs driven as a user drives them,
 * against the replacement web service on 127.0.0.1.
 */
public class MemberJobsTest extends JobTestBase {

    /**
     * Reads a field of one list row after laying the whole list out.
     */
    static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The member outstanding screen of the wallet, opened from the home tile. */
    MemberOutstanding outstandingScreen(HomePage home, int wallet) throws InterruptedException {
        // The tile asks for a wallet before the screen starts, so the wallet is picked first and
        // the screen is opened second.
        tile(home, R.string.lbl_moutstandingrt);
        wallet(wallet);
        return open(MemberOutstanding.class);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Gives day/month/year without zero padding, since Calendar months count from 0. For
        // example, 5 March 2024 gives "5/3/2024".
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    static String base64(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40×20 bitmap, whose width of 40 the receipt and KYC tests check after decoding.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    Map<String, String> offlineTransaction(String trnId) {
        // The row id is the transaction id minus its first three characters, so "OFF1" gives "1".
        // The row belongs to user 9876500003 and is dated now.
        return server.getData().add("offlineTransactions", "id", trnId.substring(3), "trnId", trnId, "userId", "9876500003",
                "serviceId", "4401", "serviceName", "MSEDCL Electricity", "smsCode", "MSE", "customerMobile", "170012345678",
                "data", "1|170012345678", "amount", "640.00", "date", CoreMethods.now(), "status", "SUCCESS");
    }

    @Test
    public void memberListsSearchRefreshAndTopup() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        // The member sync after login has stored both members locally once the table holds two
        // rows.
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        // Raises a balance on the server, then the sync drawer row fetches the members again. The
        // wait ends when the local table holds a member with the new balance.
        member("9876500004").put("wallet1", "620.00");
        tap(home, R.string.syncuser);
        waitFor(() -> {
            // The cursor is closed on every poll, because waitFor may call this many times.
            android.database.Cursor c = new DbHelper(home).getRowsWhere(DbHelper.MEMBER_TABLE, "Balance", "620.00");
            int n = c.getCount();
            c.close();
            return n == 1;
        });

        tile(home, R.string.lbl_memberlstrt);
        LowBalanceMemList page = open(LowBalanceMemList.class);
        RecyclerView list = page.findViewById(R.id.listTrnReport);
        assertEquals(2, count(list));
        // Typing filters the list as the text changes, and only one member matches this text.
        type(page, R.id.dialog_et_member, "Singh");
        assertEquals(1, count(list));
        assertEquals("620.00", text(list, 0, R.id.balance));
        type(page, R.id.dialog_et_member, "Mumbai");
        // A filter that matches nobody shows a dialog instead of an empty list.
        assertEquals("Operator Not Found,Please try after sometime or Invalid Operator Character", dialogText());
        type(page, R.id.dialog_et_member, "");
        assertEquals(2, count(list));

        // The top-up button of the second row starts TopupTransfer with that member's code and
        // name, and pagetype marks where it came from.
        row(list, 1).findViewById(R.id.topuptrans).performClick();
        Intent topup = started(TopupTransfer.class);
        assertEquals("RT104|Singh Recharge Centre|lowebal", topup.getStringExtra("membercode") + "|"
                + topup.getStringExtra("memberfname") + "|" + topup.getStringExtra("pagetype"));
        // Back from the top-up the list opens again at that member.
        Robolectric.buildActivity(TopupTransfer.class, topup).setup().get().onBackPressed();
        // The back press starts the low-balance list again, and open builds it from that intent.
        LowBalanceMemList back = open(LowBalanceMemList.class);
        assertEquals(2, count(back.findViewById(R.id.listTrnReport)));

        // Built directly with no intent, which shows the full member list filters the same way.
        MemberList all = Robolectric.buildActivity(MemberList.class).setup().get();
        type(all, R.id.dialog_et_member, "Verma");
        assertEquals(1, count(all.findViewById(R.id.listTrnReport)));
    }

    @Test
    public void memberOutstanding() throws Exception {
        MemberOutstanding page = outstandingScreen(home("9876500002", "Dist@123"), 1);
        // The wallet's total outstanding fills in once the screen has opened.
        assertEquals("3000.00", text(page, R.id.txt_ttloutstanding));
        RecyclerView list = page.findViewById(R.id.listMoutstanding);
        assertEquals(2, count(list));
        // The row fields are joined with "|" so that one assertion checks them all.
        assertEquals("RT103|1000.00|1000.00|3000.00", text(list, 0, R.id.mcode) + "|" + text(list, 0, R.id.refillValue) + "|"
                + text(list, 0, R.id.receivedValue) + "|" + text(list, 0, R.id.outstandingValue));
        // Filtering by member code leaves that member as row 0.
        type(page, R.id.dialog_et_member, "RT104");
        assertEquals("500.00|0.00", text(list, 0, R.id.receivedValue) + "|" + text(list, 0, R.id.outstandingValue));
        type(page, R.id.dialog_et_member, "Mumbai");
        assertEquals("Member Not Found,Please try after sometime or Invalid Operator Character", dialogText());
    }

    @Test
    public void addOutstanding() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        tile(home, R.string.add_outstanding);
        // Tapping the first member opens the amount screen for that member.
        row(open(Addoutstanding.class).findViewById(R.id.listMemberlist), 0).performClick();
        Addamotoutstanding page = open(Addamotoutstanding.class);
        // An amount of 0 is refused on the screen, before any request goes out.
        type(page, R.id.edt_amount, "0");
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals(page.getString(R.string.plsentercrectamnt), dialogText());
        type(page, R.id.edt_amount, "250");
        type(page, R.id.edt_discription, "Thermal paper rolls");
        page.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> message().startsWith("Rs 250.00"));
        // The outstanding grows from 3000.00 to 3250.00 after adding 250.
        assertEquals("Rs 250.00 is added to the outstanding of Verma Communication (RT103). Outstanding Rs 3250.00", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // After OK, the member list opens again, carrying the member code in the "position" extra.
        assertEquals("RT103", started(Addoutstanding.class).getStringExtra("position"));

        // It shows in the outstanding of wallet 2, where the only member's other sale is the total,
        // and in the other sales report.
        member("9876500004").put("parent", "9876500001");
        // Wallet 2 of the same login this time.
        MemberOutstanding outstanding = outstandingScreen(home, 2);
        // The total shows two decimals, while the other-sales total shows "250.0".
        assertEquals("250.00|250.0", text(outstanding, R.id.txt_ttloutstanding) + "|" + text(outstanding, R.id.txt_ttlotheroutst));
        OtherSalesRepot report = Robolectric.buildActivity(OtherSalesRepot.class).setup().get();
        // Selects the rb_given option before submitting, and that option decides which report rows
        // come back.
        report.findViewById(R.id.rb_given).performClick();
        report.findViewById(R.id.btn_ledgerSubmit).performClick();
        OtherSalesRepotInput sales = open(OtherSalesRepotInput.class);
        assertEquals("250.00", text(sales, R.id.txt_amt));
        assertEquals("Verma Communication (103)", text(sales.findViewById(R.id.listTrstsnReport), 0, R.id.txt_os_to));
    }

    @Test
    public void addOutstandingListsTheMembersLeft() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        tile(home, R.string.add_outstanding);
        // The second member this time.
        row(open(Addoutstanding.class).findViewById(R.id.listMemberlist), 1).performClick();
        Addamotoutstanding page = open(Addamotoutstanding.class);
        type(page, R.id.edt_amount, "250");
        type(page, R.id.edt_discription, "Shop banner");
        page.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> message().startsWith("Rs 250.00"));
        // Meanwhile the member moved to another distributor: the list opens with the member left.
        member("9876500004").put("parent", "9876500001");
        // The change is made before OK, so the list that reopens loads from the server after it
        // and holds one member.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(open(Addoutstanding.class).findViewById(R.id.listMemberlist)));
    }

    @Test
    public void voucherEntryLowersOutstanding() throws Exception {
        MemberOutstanding list = outstandingScreen(home("9876500002", "Dist@123"), 1);
        // A row's top-up button in the outstanding list opens voucher entry for that member.
        row(list.findViewById(R.id.listMoutstanding), 0).findViewById(R.id.topuptrans).performClick();
        VoucherEntry page = open(VoucherEntry.class);
        // Waits for the outstanding fetched for the member to fill in.
        waitFor(() -> text(page, R.id.topup_outstanding).equals("3000.00"));
        page.findViewById(R.id.voucher_button).performClick();
        // The amount is checked before the remarks.
        assertEquals(page.getString(R.string.plsenteramnt), dialogText());
        type(page, R.id.voucher_amount, "500");
        page.findViewById(R.id.voucher_button).performClick();
        assertEquals("Please Enter Remarks", dialogText());
        type(page, R.id.voucher_remarks, "Cash collected");
        page.findViewById(R.id.voucher_button).performClick();
        waitFor(() -> message().startsWith("Voucher"));
        // 3000.00 less the 500.00 voucher leaves 2500.00.
        assertEquals("Voucher VE3 of Rs 500.00 (Cash On Hand) saved for Verma Communication (RT103). Outstanding Rs 2500.00", message());
        press(DialogInterface.BUTTON_POSITIVE);

        // The outstanding list opens again, once, with the voucher received.
        List<Intent> opened = new ArrayList<>();
        // Collects every activity started, so the next assertion can show that exactly one list
        // was opened.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) opened.add(i);
            return !opened.isEmpty();
        });
        assertEquals(1, opened.size());
        MemberOutstanding after = Robolectric.buildActivity(MemberOutstanding.class, opened.get(0)).setup().get();
        RecyclerView rows = after.findViewById(R.id.listMoutstanding);
        // Received rises from 1000.00 to 1500.00, and outstanding falls to 2500.00.
        assertEquals("1500.00|2500.00", text(rows, 0, R.id.receivedValue) + "|" + text(rows, 0, R.id.outstandingValue));
    }

    @Test
    public void voucherEntryByFirmChecksTheFormAndTakesTheFirmAnew() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        VoucherEntry page = open(home, R.string.txt_voucher, VoucherEntry.class);
        // Picks the firm in the box, after which the screen asks for the wallet.
        AccountJobsTest.pickMember(page, "RT103");
        wallet(1);
        waitFor(() -> text(page, R.id.topup_outstanding).equals("3000.00"));
        type(page, R.id.voucher_remarks, "Cash collected");
        page.findViewById(R.id.voucher_button).performClick();
        // With remarks present and the amount empty, the amount message shows.
        assertEquals(page.getString(R.string.plsenteramnt), dialogText());
        type(page, R.id.voucher_amount, "500");
        page.findViewById(R.id.voucher_button).performClick();
        waitFor(() -> message().startsWith("Voucher"));
        press(DialogInterface.BUTTON_POSITIVE);

        // The next voucher is for the firm picked next, not for the last one.
        type(page, R.id.autoCompleteTextView1, "Singh Recharge Centre");
        // Today's date is set through the picker, with a 1-based month as pickDate takes it.
        Calendar c = Calendar.getInstance();
        pickDate(page, R.id.setVoucherdate, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        type(page, R.id.voucher_amount, "300");
        type(page, R.id.voucher_remarks, "Paid in cash");
        page.findViewById(R.id.voucher_button).performClick();
        // A firm name typed without picking it from the suggestions is refused, instead of the
        // voucher going to the firm picked before.
        assertEquals("Firm name is not Valid", dialogText());
    }

    @Test
    public void voucherReportByDateAndWallet() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        tile(home, R.string.txt_vouchersummary);
        VoucherReportsInput page = open(VoucherReportsInput.class);
        RecyclerView list = page.findViewById(R.id.listTrnReport);
        // From and To are both 1 June 2024, which gives one voucher.
        pickDate(page, R.id.setTrnFromdate, 2024, 6, 1);
        pickDate(page, R.id.setTrnTodate, 2024, 6, 1);
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, count(list));
        // totalVoucherAmount is a static field that the last report's request sets.
        assertEquals("VE1|RT103|1000.00", text(list, 0, R.id.txt_voucherno) + "|" + text(list, 0, R.id.txt_membercode) + "|"
                + VoucherReportRequest.totalVoucherAmount);

        pickDate(page, R.id.setTrnTodate, 2024, 6, 2);
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(1);
        // Widening To to 2 June gives two vouchers: 1000.00 in cash and 500.00 by bank, 1500.00 in
        // all.
        waitFor(() -> count(list) == 2);
        assertEquals("1500.00|1000.00|500.00", text(page, R.id.txt_ttvocheramt) + "|" + text(page, R.id.txt_cashamount) + "|"
                + text(page, R.id.txt_bankamt));

        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(2);
        // Wallet 2 has no vouchers for these dates, so the dialog shows and the list is hidden.
        waitFor(() -> dialogText().equals("Voucher Not Found"));
        assertEquals(View.GONE, list.getVisibility());

        // A member picked and then cleared from the box no longer filters the report.
        AccountJobsTest.pickMember(page, "RT104");
        // With the member picked, wallet 2 still finds nothing.
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(2);
        waitFor(() -> dialogText().equals("Voucher Not Found"));
        // Clearing the box must drop the member filter, so wallet 1 shows both vouchers again.
        type(page, R.id.autoCompleteTextView1, "");
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, count(list));
    }

    @Test
    public void otherPurchaseReport() throws Exception {
        // An other sale from 9876500002 to 9876500003, dated now.
        server.getData().add("otherSales", "id", "1", "fromUserId", "9876500002", "toUserId", "9876500003",
                "description", "Shop banner", "amount", "450.00", "date", CoreMethods.now());
        tile(home("9876500003", "Retail@123"), R.string.otherpurreport);
        OtherSalesRepot page = open(OtherSalesRepot.class);
        // For this login the option group is hidden, and submitting goes straight to the report.
        assertEquals(View.GONE, page.findViewById(R.id.rg_othersale).getVisibility());
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        OtherSalesRepotInput report = open(OtherSalesRepotInput.class);
        RecyclerView list = report.findViewById(R.id.listTrstsnReport);
        assertEquals("Sharma Mobile Point (102)|Shop banner|Rs : 450.00", text(list, 0, R.id.txt_os_from) + "|"
                + text(list, 0, R.id.txt_os_desc) + "|" + text(list, 0, R.id.txt_os_amount));
        assertEquals("450.00", text(report, R.id.txt_amt));

        // The first screen is still in use; a May 2024 range leaves out the sale that is dated
        // now.
        pickDate(page, R.id.setTrnFromdate, 2024, 5, 1);
        pickDate(page, R.id.setTrnTodate, 2024, 5, 31);
        page.findViewById(R.id.btn_ledgerSubmit).performClick();
        waitFor(() -> dialogText().equals("No record found"));
        assertEquals("No record found", dialogText());
    }

    @Test
    public void offlineServiceReport() throws Exception {
        offlineTransaction("OFF1");
        OSerRptInput page = open(home("9876500003", "Retail@123"), R.string.utility_service_report, OSerRptInput.class);
        RecyclerView list = page.findViewById(R.id.listTrnReport);
        waitFor(() -> count(list) == 1);
        assertEquals("OFF1|MSEDCL Electricity|Rs : 640.00|SUCCESS", text(list, 0, R.id.txt_trnid) + "|" + text(list, 0, R.id.txt_sername)
                + "|" + text(list, 0, R.id.txt_amount) + "|" + text(list, 0, R.id.txt_status));
        row(list, 0).findViewById(R.id.btn_receipt).performClick();
        waitFor(() -> !dialogText().isEmpty());
        // No receipt is stored for OFF1, and the server's answer is shown as a dialog.
        assertEquals("The receipt of OFF1 is not ready yet", dialogText());

        // A report that fails on the way is told as such.
        server.register("GetOfflineTransactionReport", call -> { throw new IllegalStateException("down"); }, false);
        // The report loads during setup, so building the screen is enough to send the failing
        // call.
        Robolectric.buildActivity(OSerRptInput.class).setup();
        waitFor(() -> dialogText().equals(app.getString(R.string.error_occured)));
        assertEquals(app.getString(R.string.error_occured), dialogText());
    }

    @Test
    public void receiptViewerSavesSharesAndSavesPdf() throws Exception {
        offlineTransaction("OFF1");
        offlineTransaction("OFF2");
        String image = base64(Bitmap.CompressFormat.PNG);
        String pdf = Base64.encodeToString("%PDF-1.4\n%%EOF\n".getBytes(), Base64.NO_WRAP);
        // OFF1 has a PNG receipt and OFF2 a PDF.
        server.getData().add("receipts", "trnId", "OFF1", "fileName", "OFF1.png", "fileType", ".png", "data", image);
        server.getData().add("receipts", "trnId", "OFF2", "fileName", "OFF2.pdf", "fileType", ".pdf", "data", pdf);
        home("9876500003", "Retail@123");
        OSerRptInput page = Robolectric.buildActivity(OSerRptInput.class).setup().get();
        RecyclerView list = page.findViewById(R.id.listTrnReport);
        // The report has loaded once both offline transactions are listed.
        waitFor(() -> count(list) == 2);

        // The first receipt asks for the storage permission and is saved once it is given.
        row(list, 1).findViewById(R.id.btn_receipt).performClick();
        // The first save asks for storage permission before writing anything.
        waitFor(() -> shadowOf(page).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is passed to the callback by hand, because requesting a permission does not
        // call onRequestPermissionsResult here.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The toast text is the saved file's path, so reading that path back proves the PDF bytes
        // were written unchanged.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("OFF2.pdf"));
        assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(new File(ShadowToast.getTextOfLatestToast()).toPath())));

        // The permission is already granted, so this receipt is saved without another request.
        row(list, 0).findViewById(R.id.btn_receipt).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("OFF1.png"));
        File saved = new File(ShadowToast.getTextOfLatestToast());
        // The saved PNG decodes to the 40-pixel-wide bitmap that base64 made, and the viewer
        // dialog shows the same image.
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals(40, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageview)).getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.iv_share).performClick();
        // Sharing starts a chooser, and the intent inside it carries the image type.
        Intent share = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
    }

    @Test
    public void kycUpload() throws Exception {
        // Camera permission is granted first, so the camera item starts without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tile(home("9876500004", "Retail@456"), R.string.kyc_upload);
        New_KYCUpload page = open(New_KYCUpload.class);
        page.findViewById(R.id.submitBtn).performClick();
        // The PAN number is checked first, then the PAN image.
        assertEquals("Enter Pan Number", dialogText());
        type(page, R.id.proof_pancard_no, "ABCDE1234F");
        type(page, R.id.proof_aadhaarcard_no, "234567890123");
        page.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please Select Pan Card Image", dialogText());

        // The picture is written to the cache folder, where both chooseImage calls read it.
        File picture = new File(page.getCacheDir(), "document.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(base64(Bitmap.CompressFormat.PNG), 0));
        }
        // The PAN image comes from the gallery (item 1) and the Aadhaar image from the camera
        // (item 0).
        chooseImage(page, R.id.proof_pancard_image, 1, picture);
        chooseImage(page, R.id.proof_aadhaarcard_image, 0, picture);
        page.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> dialogText().startsWith("KYC documents"));
        assertEquals("KYC documents of Singh Recharge Centre (RT104) are uploaded. KYC is complete", dialogText());
        // The server marks the member's kyc as "1" once both documents are in.
        assertEquals("1", member("9876500004").get("kyc"));
        List<Map<String, String>> documents = server.getData().findAll("kycDocuments", "userId", "9876500004");
        // Both stored documents have fileType jpg, although the chosen file was a PNG.
        assertEquals("PAN ABCDE1234F jpg|Aadhaar 234567890123 jpg", documents.get(0).get("document") + " " + documents.get(0).get("number")
                + " " + documents.get(0).get("fileType") + "|" + documents.get(1).get("document") + " " + documents.get(1).get("number")
                + " " + documents.get(1).get("fileType"));
        // The first document's data decodes to an image 40 pixels wide.
        assertEquals(40, android.graphics.BitmapFactory.decodeByteArray(Base64.decode(documents.get(0).get("data"), 0), 0,
                Base64.decode(documents.get(0).get("data"), 0).length).getWidth());

        // The sent images are not sent again with the next documents.
        type(page, R.id.proof_pancard_no, "ABCDE1234F");
        // Only the numbers are typed again, and the sent images are not kept, so the PAN image
        // check fails once more.
        type(page, R.id.proof_aadhaarcard_no, "234567890123");
        page.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please Select Pan Card Image", dialogText());
    }

    /** The outstanding of the member in the wallet, as GetMemberOutstanding gives it to the screens. */
    String outstanding(Activity page, String code, int wallet) throws InterruptedException {
        String[] got = {null};
        // Asks for one member's outstanding in a wallet, naming the reply's columns. The callback
        // joins the first row's outstanding and received amounts as "outstanding|received".
        new SaleReportRequest(page, rows -> got[0] = rows.get(0).getOutstanding() + "|" + rows.get(0).getReceived(), code, wallet,
                "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING").load("GetMemberOutstanding");
        waitFor(() -> got[0] != null);
        return got[0];
    }

    void topupTransfer(Activity page, double amount, String voucher) throws InterruptedException {
        boolean[] done = {false};
        // A top-up to RT104 in wallet 2, where the voucher argument is "0" for unpaid and "1" for
        // paid at once.
        new BalanceLoader(page, balance -> done[0] = true, "RT104", amount, 2, voucher, "", "BALANCE", "DISCOUNT", "TRUE").load("TopupTransfer");
        waitFor(() -> done[0]);
    }

    @Test
    public void outstandingFollowsTopupsVouchersAndOtherSales() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        // Before any top-up, both amounts are 0.00.
        assertEquals("0.00|0.00", outstanding(home, "RT104", 2));
        topupTransfer(home, 1000, "0");
        // An unpaid 1000 top-up adds 1000.00 to the outstanding.
        assertEquals("1000.00|0.00", outstanding(home, "RT104", 2));
        // A top-up paid at once keeps its voucher and adds nothing to the outstanding.
        topupTransfer(home, 400, "1");
        assertEquals("1000.00|400.00", outstanding(home, "RT104", 2));

        // Opened with its extras set directly, without going through the home tile.
        Addamotoutstanding sale = Robolectric.buildActivity(Addamotoutstanding.class, new Intent(app, Addamotoutstanding.class)
                .putExtra("membercode", "RT104").putExtra("memberbalance", "104")).setup().get();
        type(sale, R.id.edt_amount, "250");
        type(sale, R.id.edt_discription, "Shop banner");
        sale.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> message().startsWith("Rs 250.00"));
        // The 250 other sale raises the outstanding from 1000.00 to 1250.00.
        assertEquals("1250.00|400.00", outstanding(home, "RT104", 2));

        boolean[] done = {false};
        // A voucher of 300 for RT104, dated today.
        new VoucherEntryRequest(home, status -> done[0] = true, "RT104", "", "300", today(), "Paid in cash", "2", "1", "").submit("MemberVoucherEntry");
        waitFor(() -> done[0]);
        // 1250.00 less 300 is 950.00 outstanding, and 400 plus 300 is 700.00 received. Wallet 1
        // keeps its own amounts.
        assertEquals("950.00|700.00", outstanding(home, "RT104", 2));
        assertEquals("0.00|500.00", outstanding(home, "RT104", 1));
        // The member row on the server holds the same outstanding as the report.
        assertEquals("950.00", member("9876500004").get("outstanding"));

        // Each voucher is counted once in the voucher report of the wallet.
        String[] total = {null};
        new VoucherReportRequest(home, today(), today(), vouchers -> total[0] = vouchers.size() + "|" + VoucherReportRequest.totalVoucherAmount
                + "|" + VoucherReportRequest.cashTotal, "", 2, "VOUCHERNO", "MEMBERCODE", "FIRMNAME", "VOUCHERDATE", "REFNO", "AMOUNT", "REMARKS")
                .execute("GetVoucherReport");
        waitFor(() -> total[0] != null);
        // Two vouchers, the paid 400 top-up and the 300 entry, make 700.00, all of it in cash.
        assertEquals("2|700.00|700.00", total[0]);
    }
}
