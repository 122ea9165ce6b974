/*
 * Drives the money transfer and e-commerce screens from the home page tiles, checking what each
 * screen shows and the retailer's wallet values kept by the server. Each test opens a retailer's
 * home page with home(), taps a tile and takes the started activity with open(). It then fills
 * views by id and answers dialogs with press(), using waitFor() wherever a result comes back from
 * the service. The static send() helper fills the transfer form for both transfer tests, and the
 * mistake tests loop over tables of inputs and their expected messages.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ecommerce.modulelib.EcommReportInput;
import com.ecommerce.modulelib.EcommerceActivity;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The money transfer (O1) and e-commerce (O2) modules, reached from the home tiles as a user
 * reaches them, against the replacement web service.
 */
public class ModuleJobsTest extends JobTestBase {

    /** Fills the transfer form and taps Send Money. */
    static void send(Activity page, String sender, String name, String account, String ifsc, String amount, String pin) {
        // Every field is typed on each call, so a case in a loop never keeps a value left by the
        // previous case.
        type(page, R.id.mt_sender, sender);
        type(page, R.id.mt_bene_name, name);
        type(page, R.id.mt_account_no, account);
        type(page, R.id.mt_ifsc, ifsc);
        type(page, R.id.mt_amount, amount);
        type(page, R.id.mt_smspin, pin);
        page.findViewById(R.id.mt_send).performClick();
        // Runs the queued main-thread work so the dialog raised by the click exists before the
        // caller reads message().
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void moneyTransfer() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        // The tiles are tapped only after the local service table holds all 13 rows.
        waitFor(() -> rows(home, DbHelper.SERVICE_TABLE) == 13);
        tile(home, R.string.mtransfer);
        NPPMTHomePage page = open(NPPMTHomePage.class);
        // The transfer page shows the wallet2 value, which is 2500.00 before any transfer.
        assertEquals("2500.00", text(page, R.id.mt_balance));

        send(page, "9812345678", "Mohan Lal", "123456789012", "sbin0001234", "100", "3333");
        // The confirmation shows the IFSC in upper case even though "sbin0001234" was typed.
        assertEquals("Sender : 9812345678\nBeneficiary : Mohan Lal\nAccount No : 123456789012\nIFSC : SBIN0001234\nAmount : 100"
                + "\n\nDo you want to send this money?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Money transferred"));
        assertEquals("Money transferred successfully to Mohan Lal\nTxn ID : MT5001\nStatus : Success", message());
        // Taking the 100 sent and a charge of 10 from 2500.00 gives 2390.00. The same charge of 10
        // shows in the later limit case, where 2495 plus 10 is 2505.00.
        assertEquals("2390.00", text(page, R.id.mt_balance));
        assertEquals("2390.00", member("9876500003").get("wallet2"));

        tile(home, R.string.trnreport);
        TransactionReportInput input = open(TransactionReportInput.class);
        input.findViewById(R.id.btn_trnreport).performClick();
        TransactionReport report = open(TransactionReport.class);
        RecyclerView rows = report.findViewById(R.id.listTrstsnReport);
        // Only the one transfer exists, listed under MT5001 with the operator name "Money
        // Transfer".
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("MT5001", text(row(rows, 0), R.id.trnNo));
        assertEquals("Money Transfer", text(row(rows, 0), R.id.txt_oprname));
        assertEquals("Success", text(row(rows, 0), R.id.trnstatus));
    }

    @Test
    public void moneyTransferMistakesAndKyc() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        tile(home, R.string.mtransfer);
        NPPMTHomePage page = open(NPPMTHomePage.class);
        String[][] cases = {
                {"98123", "Mohan Lal", "123456789012", "SBIN0001234", "100", "3333", "Please enter the 10 digit sender mobile number"},
                {"9812345678", "", "123456789012", "SBIN0001234", "100", "3333", "Please enter the beneficiary name"},
                {"9812345678", "Mohan Lal", "12345", "SBIN0001234", "100", "3333", "Please enter a valid account number"},
                {"9812345678", "Mohan Lal", "123456789012", "SBIN001234", "100", "3333", "Please enter a valid 11 character IFSC code"},
                {"9812345678", "Mohan Lal", "123456789012", "SBIN0001234", "", "3333", page.getString(R.string.plsenteramnt)},
                {"9812345678", "Mohan Lal", "123456789012", "SBIN0001234", "0", "3333", page.getString(R.string.plsentercrectamnt)},
                {"9812345678", "Mohan Lal", "123456789012", "SBIN0001234", "100", "", page.getString(R.string.plsentersmspin)},
                {"9812345678", "Mohan Lal", "123456789012", "SBIN0001234", "100", "1234", page.getString(R.string.pinentercorrect)},
        };
        // Each row holds six inputs and the expected message. Every row breaks one rule and keeps
        // the rest valid, and no confirmation is pressed in this loop.
        for (String[] c : cases) {
            send(page, c[0], c[1], c[2], c[3], c[4], c[5]);
            assertEquals(c[6], message());
        }
        // The server's limits: one transfer's most, and the DMR wallet with the charge.
        for (String[] c : new String[][]{{"25001", "Amount must not be more than 25000"},
                {"2495", "Insufficient DMR balance. Amount with charge is 2505.00"}}) {
            send(page, "9812345678", "Mohan Lal", "123456789012", "SBIN0001234", c[0], "3333");
            // These inputs pass the page's own checks, so the confirmation is accepted and the
            // refusal comes back from the service.
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> message().equals(c[1]));
            assertEquals(c[1], message());
        }
        // Neither refusal took anything from wallet2.
        assertEquals("2500.00", member("9876500003").get("wallet2"));

        // Without KYC the tile offers the KYC upload instead.
        HomePage noKyc = home("9876500004", "Retail@456");
        tile(noKyc, R.string.mtransfer);
        assertEquals(noKyc.getString(R.string.plscomplatekyc), message());
        // Accepting the KYC prompt must start New_KYCUpload, not the transfer page.
        press(DialogInterface.BUTTON_POSITIVE);
        started(New_KYCUpload.class);
    }

    @Test
    public void ecommerce() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        tile(home, R.string.ecommerce);
        EcommerceActivity shop = open(EcommerceActivity.class);
        RecyclerView products = shop.findViewById(R.id.ecomm_product_list);
        // Four products are listed once the service replies, and the product in row 2 is the one
        // ordered.
        waitFor(() -> products.getAdapter().getItemCount() == 4);
        assertEquals("Recharge Shop Banner", text(row(products, 2), R.id.ecomm_pname));
        row(products, 2).findViewById(R.id.ecomm_order).performClick();
        ShadowLooper.idleMainLooper();
        // The order dialog is the latest dialog shown after the click.
        Dialog order = ShadowDialog.getLatestDialog();
        ((EditText) order.findViewById(R.id.ecomm_qty)).setText("2");
        ((EditText) order.findViewById(R.id.ecomm_address)).setText("Shop 4, Station Road, Pune");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Order placed"));
        assertEquals("Order placed successfully\nOrder ID : OD1", message());
        // wallet1 goes from 5000.00 to 4100.00, a debit of 900.00 for the two units.
        assertEquals("4100.00", member("9876500003").get("wallet1"));

        tile(home, R.string.prod_ord_status);
        EcommReportInput report = open(EcommReportInput.class);
        report.findViewById(R.id.ecomm_report_submit).performClick();
        RecyclerView orders = report.findViewById(R.id.ecomm_order_list);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals("OD1", text(row(orders, 0), R.id.ecomm_oid));
        // A new order is listed as PENDING under OD1.
        assertEquals("PENDING", text(row(orders, 0), R.id.ecomm_ostatus));
    }

    @Test
    public void ecommerceMistakes() throws Exception {
        home("9876500003", "Retail@123");
        // The shop is started directly, without the tile, after home() has opened the retailer's
        // home page.
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class).setup().get();
        RecyclerView products = shop.findViewById(R.id.ecomm_product_list);
        waitFor(() -> products.getAdapter().getItemCount() == 4);
        // Quantity 0 is outside 1 to 999, and 41 is more than the 40 in stock. Three units at
        // 5997.00 are more than the 5000.00 in wallet1.
        String[][] cases = {{"0", "Pune", "Please enter a quantity from 1 to 999"}, {"1", "", "Please enter the delivery address"},
                {"41", "Pune", "Only 40 left in stock"}, {"3", "Pune", "Insufficient balance. Order amount is 5997.00"}};
        for (String[] c : cases) {
            row(products, 1).findViewById(R.id.ecomm_order).performClick();
            ShadowLooper.idleMainLooper();
            Dialog order = ShadowDialog.getLatestDialog();
            ((EditText) order.findViewById(R.id.ecomm_qty)).setText(c[0]);
            ((EditText) order.findViewById(R.id.ecomm_address)).setText(c[1]);
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> message().equals(c[2]));
            assertEquals(c[2], message());
            // Closing the order dialog lets the next round open a fresh one from the same row.
            order.dismiss();
        }

        EcommReportInput report = Robolectric.buildActivity(EcommReportInput.class).setup().get();
        report.findViewById(R.id.ecomm_report_submit).performClick();
        // Waits for both the empty-list text and the end of the progress indicator, so the text is
        // not read while the request is still running.
        waitFor(() -> text(report, R.id.ecomm_nodata).length() > 0 && !BasePage.isProgressShowing());
        assertEquals("No orders found", text(report, R.id.ecomm_nodata));
        // wallet1 is still 5000.00, so none of the refused orders took any money.
        assertEquals("5000.00", member("9876500003").get("wallet1"));
    }
}
