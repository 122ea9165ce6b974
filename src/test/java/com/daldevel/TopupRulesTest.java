/*
 * These tests drive the top-up, wallet-transfer, UPI, discount-redeem and own-bank screens one by
 * one, after signing in as a retailer or distributor. Each test follows the same pattern: it taps
 * a submit button, compares the message shown with the one expected, corrects one input at a time,
 * and finally checks the server's stored data to prove that a refused action changed nothing. The
 * base class supplies the signed-in home page, the typing and waiting steps, and the in-memory
 * server whose members and tables are read back.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the top-up and wallet jobs rest on: the input checks of the screens and the server's
 * refusals (a request is accepted once, never without the money), the date range.
 */
public class TopupRulesTest extends JobTestBase {

    /**
     * Walks the top-up form through each check in turn: payment mode, amount, a zero amount, the
     * SMS PIN, a wrong PIN, and then a mode that needs a bank. The order matters because each
     * message can only appear once the fields checked before it are valid.
     */
    @Test
    public void topupRequestInputChecks() throws Exception {
        home("9876500003", "Retail@123");
        TopupRequest page = Robolectric.buildActivity(TopupRequest.class).setup().get();
        Spinner modes = page.findViewById(R.id.paymentOption);
        // The mode spinner fills asynchronously, so the test waits until all five entries are
        // loaded before it selects one.
        waitFor(() -> modes.getCount() == 5);
        assertEquals(page.getString(R.string.plsselectpaymethod), submit(page, R.id.buttonSubmit));
        modes.setSelection(1); // Cash On Hand, no bank
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.plsenteramnt), submit(page, R.id.buttonSubmit));
        type(page, R.id.amount, "0");
        assertEquals(page.getString(R.string.plsentercrectamnt), submit(page, R.id.buttonSubmit));
        type(page, R.id.amount, "500");
        // With 500 entered, the amount check passes and the missing PIN becomes the next
        // complaint.
        assertEquals(page.getString(R.string.plsentersmspin), submit(page, R.id.buttonSubmit));
        type(page, R.id.et_smspin, "1234");
        assertEquals(page.getString(R.string.pinentercorrect), submit(page, R.id.buttonSubmit));
        // 3333 is the PIN the form accepts, unlike 1234, so the only remaining complaint after
        // switching mode is the missing bank.
        type(page, R.id.et_smspin, "3333");
        modes.setSelection(2); // Cash On Bank
        Spinner banks = page.findViewById(R.id.bankOption);
        // Choosing a bank mode loads the bank spinner; the test waits for its two entries before
        // submitting.
        waitFor(() -> banks.getCount() == 2);
        assertEquals("Please Select Bank", submit(page, R.id.buttonSubmit));
        // No top-up with id 6 is stored, so none of the refused submits reached the server.
        assertNull(server.getData().find("topups", "id", "6"));
    }

    /**
     * Request 4 is first accepted with too little in wallet1 and then with just enough. A later
     * tap on the same request is then answered with "already accepted".
     */
    @Test
    public void requestIsAcceptedOnceAndOnlyWithTheMoney() throws Exception {
        home("9876500002", "Dist@123");
        TopupRequestList page = Robolectric.buildActivity(TopupRequestList.class).setup().get();
        // With wallet1 at 200.00 and a 200.00 request, the server asks for 205.00, which is 5.00
        // more than the request, so the acceptance is refused.
        member("9876500002").put("wallet1", "200.00");
        new TopupDialog(page, "200.00", "4", "1").show(page.getFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((TopupDialog) page.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> message().startsWith("Insufficient"));
        assertEquals("Insufficient balance in your Regular Wallet for Rs 205.00", message());
        // Status "0" means the request is still open after the refusal.
        assertEquals("0", server.getData().find("topups", "id", "4").get("status"));

        // Raising wallet1 to exactly 205.00 lets the same dialog's accept go through; 205.00 -
        // 205.00 leaves 0.00.
        member("9876500002").put("wallet1", "205.00");
        dialog.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> message().startsWith("Topup request 4"));
        assertEquals("0.00", member("9876500002").get("wallet1"));
        // Member 9876500004 is expected to hold 325.00 once the money has moved.
        assertEquals("325.00", member("9876500004").get("wallet1"));

        // A fresh dialog on the already accepted request; even the reject button is refused, and
        // the status stays "1".
        new TopupDialog(page, "200.00", "4", "1").show(page.getFragmentManager(), "again");
        ShadowLooper.idleMainLooper();
        ((TopupDialog) page.getFragmentManager().findFragmentByTag("again")).getDialog().findViewById(R.id.btnReject).performClick();
        waitFor(() -> message().startsWith("This request"));
        assertEquals("This request is already accepted", message());
        assertEquals("1", server.getData().find("topups", "id", "4").get("status"));
    }

    /**
     * A from-date after the to-date must be refused on the screen without opening the report.
     */
    @Test
    public void fromDateAfterToDate() throws Exception {
        home("9876500003", "Retail@123");
        TopupReceiveList page = Robolectric.buildActivity(TopupReceiveList.class).setup().get();
        pickDate(page, R.id.setTrnFromdate, 2024, 6, 10);
        pickDate(page, R.id.setTrnTodate, 2024, 6, 1);
        assertEquals("Please enter proper date", submit(page, R.id.btn_ledgerSubmit));
        // Drains every activity started on the application and asserts none is the report; intents
        // without a component are compared as null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(TopupReceiveListReport.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    /**
     * Checks an empty amount, an amount under 1 ("0.5"), a lone "." and 2500.01, which the screen
     * refuses even though wallet1 holds 5000.00. The wallet is unchanged at the end.
     */
    @Test
    public void walletTransferChecks() throws Exception {
        home("9876500003", "Retail@123");
        WalletTransfer page = Robolectric.buildActivity(WalletTransfer.class).setup().get();
        assertEquals("Please Enter Transfer Amount", submit(page, R.id.buttonSubmit));
        type(page, R.id.samount, "0.5");
        assertEquals("Please Enter Valid Transfer Amount", submit(page, R.id.buttonSubmit));
        type(page, R.id.samount, ".");
        assertEquals("Please Enter Valid Transfer Amount", submit(page, R.id.buttonSubmit));
        type(page, R.id.samount, "2500.01");
        assertEquals("Insufficient Available Amount for Settlement", submit(page, R.id.buttonSubmit));
        assertEquals("5000.00", member("9876500003").get("wallet1"));
    }

    /**
     * UPI payment amounts are checked for emptiness, for zero, for the 11-digit value (which gets
     * the same message as zero, not the range message), and for 9, which falls below the 10 to
     * 100000 range in the message.
     */
    @Test
    public void upiAmountRange() throws Exception {
        home("9876500003", "Retail@123");
        IcIcIUPI page = Robolectric.buildActivity(IcIcIUPI.class).setup().get();
        // Confirms the dialog the screen opens with; the maximum amount is only known once it has
        // been answered.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> page.maxAmount > 0);
        assertEquals(page.getString(R.string.plsenteramnt), submit(page, R.id.btnupipayment));
        type(page, R.id.et_amount, "0");
        assertEquals(page.getString(R.string.plsentercrectamnt), submit(page, R.id.btnupipayment));
        type(page, R.id.et_amount, "99999999999");
        assertEquals(page.getString(R.string.plsentercrectamnt), submit(page, R.id.btnupipayment));
        type(page, R.id.et_amount, "9");
        assertEquals(page.getString(R.string.plsentervalidamnt) + "10 and 100000", submit(page, R.id.btnupipayment));
        // No payment chooser may have been started by any of the refused submits.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        }
    }

    /**
     * The member's discount is 85.20; 85.21 is over it by 0.01. The error shows the limit as 85.2,
     * without the trailing zero. Both "." and empty text are answered as a missing amount.
     */
    @Test
    public void redeemNoMoreThanTheDiscount() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        new RedeemDiscountDialog().show(home.getFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((RedeemDiscountDialog) home.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        TextInputLayout layout = dialog.findViewById(R.id.inputlayoutId);
        ((EditText) dialog.findViewById(R.id.remarks)).setText("85.21");
        dialog.findViewById(R.id.btnReject).performClick();
        assertEquals("Amount not more than 85.2", layout.getError().toString());
        ((EditText) dialog.findViewById(R.id.remarks)).setText(".");
        dialog.findViewById(R.id.btnReject).performClick();
        assertEquals(home.getString(R.string.plsenteramnt), layout.getError().toString());
        ((EditText) dialog.findViewById(R.id.remarks)).setText("");
        dialog.findViewById(R.id.btnReject).performClick();
        assertEquals(home.getString(R.string.plsenteramnt), layout.getError().toString());
        // The stored discount is unchanged after all three refusals.
        assertEquals("85.20", member("9876500003").get("discount"));
    }

    /**
     * Takes the own-bank form through its bank, branch and IFSC checks. An IFSC the server refuses
     * must leave the member with the one record already stored.
     */
    @Test
    public void ownBankAccountChecks() throws Exception {
        home("9876500002", "Dist@123");
        // The adapter is static, so it is reset here; otherwise the wait below could be satisfied
        // by an adapter left over from an earlier test.
        SelfBankMaster.bankAdapter = null;
        SelfBankMaster page = Robolectric.buildActivity(SelfBankMaster.class).setup().get();
        waitFor(() -> SelfBankMaster.bankAdapter != null);
        assertEquals("Please Select Bank", submit(page, R.id.btnSubmit));
        android.widget.AutoCompleteTextView bank = page.findViewById(R.id.bankList);
        bank.setText("Axis");
        // Typing filters the bank list; the wait holds until exactly one match is left, so
        // position 0 is that bank.
        waitFor(() -> SelfBankMaster.bankAdapter.getCount() == 1);
        // Calls the item listener directly with null views, just as a tap on the single drop-down
        // entry would.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Please Enter Branch Name", submit(page, R.id.btnSubmit));
        type(page, R.id.branchName, "Baner, Pune");
        type(page, R.id.AccountNo, "50100223344556");
        type(page, R.id.AccountName, "Deepak Sharma");
        assertEquals("Please Enter IFSC Code", submit(page, R.id.btnSubmit));
        // A well-formed entry that the server answers as invalid, not one the screen itself
        // rejects.
        type(page, R.id.ifscCode, "HDFC1234");
        page.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> message().startsWith("Invalid"));
        assertEquals("Invalid IFSC code", message());
        assertEquals(1, server.getData().findAll("memberSelfBanks", "userId", "9876500002").size());
    }
}
