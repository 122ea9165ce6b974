/*
 * Drives the account screens end to end under Robolectric, the way a user taps through them, using
 * the login, typing, submitting, dialog and stub-server helpers inherited from JobTestBase. Each
 * test checks two things: the message the user is shown, and the rows the stub server holds
 * afterwards, read through member(...) or server.getData(). The helpers defined here find a list
 * row by its exact text, pick a member through the autocomplete box, and render one ledger row as
 * text, so each test reads as a list of taps and typed values. Within a test the steps are in a
 * set order: each screen is opened with open(...) only after the tap that starts it.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

/**
 * The account jobs (settings, forgotten password, enquiry, profile, registration, ledgers, member
 * debit) driven as a user drives them, against the replacement web service on 127.0.0.1.
 */
public class AccountJobsTest extends JobTestBase {

    /** Taps the row of a RecyclerView (the home grids, the settings list) that shows the text. */
    static void tapRow(Activity activity, String text, int list) {
        // Only the children that the RecyclerView has laid out are scanned. A row that is not
        // attached as a child is never found, and the method fails with "no row ...".
        RecyclerView rows = activity.findViewById(list);
        for (int c = 0; c < rows.getChildCount(); c++) {
            ArrayList<View> views = new ArrayList<>();
            // findViewsWithText with FIND_VIEWS_WITH_TEXT collects only TextViews whose text
            // contains the search text, ignoring case. That is why the cast below holds, and why
            // an exact equality check is still needed: "Ledger" would otherwise also match "My
            // Ledger".
            rows.getChildAt(c).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : views) {
                if (((TextView) view).getText().toString().equals(text)) {
                    // Clears the activity starts recorded by earlier steps, so that the next check
                    // of started activities sees only what this click launches.
                    shadowOf(activity.getApplication()).clearNextStartedActivities();
                    rows.getChildAt(c).performClick();
                    // Stops at the first exact match, so when two rows show the same text only the
                    // first one is tapped.
                    return;
                }
            }
        }
        fail("no row " + text);
    }

    void loggedIn(String userId, String password) throws InterruptedException {
        // Expects a HomePage start afterwards, so a refused login fails here rather than later in
        // the test.
        login(userId, password, false);
        started(HomePage.class);
    }

    /** The member's home page once the states and the members it loads are in the local tables. */
    HomePage homeWithLists(String userId, String password, int members) throws InterruptedException {
        HomePage home = home(userId, password);
        // The member count depends on who logs in: the distributor tests pass 2 and the retailer
        // tests pass 0. Waiting on both the member and state tables makes sure the background
        // loads have finished before any screen that reads them is opened.
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == members && rows(home, DbHelper.STATE_TABLE) == 10);
        return home;
    }

    static void pickMember(Activity screen, String code) throws InterruptedException {
        AutoCompleteTextView input = screen.findViewById(R.id.autoCompleteTextView1);
        input.setText(code);
        // Typing the code filters the adapter. The wait ends only when exactly one suggestion
        // remains, so a code that matches two members, or none, keeps the test waiting here.
        waitFor(() -> input.getAdapter().getCount() == 1);
        // Calls the item listener directly for position 0 with a null parent and view, so the
        // listener can only rely on the position it is given.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static String ledgerRow(MyLedger ledger, int row) {
        RecyclerView list = ledger.findViewById(R.id.listTrnReport);
        // A fresh ViewHolder of view type 0 is created and bound to the requested row. This means
        // rows that are not laid out on screen can still be read.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        View view = holder.itemView;
        // Joins particulars, credit, debit and balance with single spaces. For example, a member's
        // opening row reads "Opening Balance 5000.00 0.00 5000.00": 5000.00 credited, nothing
        // debited, 5000.00 left.
        return text(view, R.id.particulars) + " " + text(view, R.id.credit) + " " + text(view, R.id.debit) + " " + text(view, R.id.bal);
    }

    @Test
    public void changedPasswordIsTheNextLoginsPassword() throws Exception {
        loggedIn("9876500003", "Retail@123");
        settingList settings = Robolectric.buildActivity(settingList.class).setup().get();
        tapRow(settings, settings.getString(R.string.txt_changepwd), R.id.list_setting);
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.cp_old, "Retail@123");
        type(change, R.id.cp_new, "Retail@789");
        type(change, R.id.cp_confirm, "Retail@789");
        // submit returns the text of the dialog that the button brings up. The success text is
        // therefore the server's answer to the change.
        assertEquals("Password changed successfully", submit(change, R.id.btn_cp_submit));

        // Logging in again with the old password must now be refused. This shows the change
        // reached the server and not only the form.
        login("9876500003", "Retail@123", false);
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("Invalid User ID or Password", dialogText());
        // The new password leads to HomePage, so it is the one now stored.
        loggedIn("9876500003", "Retail@789");
    }

    @Test
    public void changedSmsPinIsSentAndCanBeRecalled() throws Exception {
        loggedIn("9876500003", "Retail@123");
        settingList settings = Robolectric.buildActivity(settingList.class).setup().get();
        tapRow(settings, settings.getString(R.string.txt_changesmspin), R.id.list_setting);
        ChangeSmsPin change = open(ChangeSmsPin.class);
        type(change, R.id.csp_old, "3333");
        type(change, R.id.csp_new, "5678");
        type(change, R.id.csp_confirm, "5678");
        assertEquals("SMS PIN changed successfully", submit(change, R.id.btn_csp_submit));
        // Reads the stored PIN from the server's member row. Without this, a success message with
        // no stored change would go unnoticed.
        assertEquals("5678", member("9876500003").get("smsPin"));

        // the next request carries the new PIN, and the server sends it by SMS
        tapRow(settings, settings.getString(R.string.forgetsmspin), R.id.list_setting);
        ForgetSmsPin forget = open(ForgetSmsPin.class);
        type(forget, R.id.fsp_password, "Retail@123");
        // The password typed here is the unchanged login password, which the PIN recall asks for.
        assertEquals("Your SMS PIN has been sent to your registered mobile number 9876500003", submit(forget, R.id.btn_fsp_submit));
        // The stub server records outgoing SMS in its smsOutbox table. This confirms that the
        // recalled PIN is the new one, not the old one.
        assertEquals("Your SMS PIN is 5678", server.getData().find("smsOutbox", "mobileNo", "9876500003").get("message"));
    }

    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link on the login screen starts ForgetPwd, which open then builds.
        login.findViewById(R.id.forgot_password).performClick();
        ForgetPwd forget = open(ForgetPwd.class);
        type(forget, R.id.fp_userid, "9876500002");
        assertEquals("Your password has been sent to your registered mobile number", submit(forget, R.id.btn_fp_submit));
        assertEquals("Your password is Dist@123", server.getData().find("smsOutbox", "mobileNo", "9876500002").get("message"));
        // Confirming the answer dialog returns the user to the login screen.
        press(DialogInterface.BUTTON_POSITIVE);
        started(LoginActivity.class);
    }

    @Test
    public void enquiry() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_enquiry).performClick();
        Enquiry enquiry = open(Enquiry.class);
        type(enquiry, R.id.enq_name, "Mohan Lal");
        type(enquiry, R.id.enq_mobile, "9876511111");
        type(enquiry, R.id.enq_email, "mohan@mail.example");
        type(enquiry, R.id.enq_city, "Jaipur");
        // The member type is picked from a dialog fragment rather than typed.
        // executePendingTransactions attaches that fragment so that findFragmentByTag can return
        // it.
        enquiry.findViewById(R.id.enq_membertype).performClick();
        enquiry.getFragmentManager().executePendingTransactions();
        ListView types = ((MemberTypeDialog) enquiry.getFragmentManager().findFragmentByTag("dialog")).memberTypeList;
        // Clicks the third entry (child, position and id all 2). The field then shows "Retailer",
        // and the server stores the type as "3".
        types.performItemClick(types.getChildAt(2), 2, 2);
        assertEquals("Retailer", text(enquiry, R.id.enq_membertype));
        // The enquiry number in the reply is the id used below to read back the server's row.
        assertEquals("Thank you for your enquiry. Your enquiry number is 1. We will contact you soon", submit(enquiry, R.id.btn_enq_submit));
        Map<String, String> row = server.getData().find("enquiries", "id", "1");
        assertEquals("Mohan Lal|Jaipur|3", row.get("name") + "|" + row.get("city") + "|" + row.get("memberType"));
    }

    @Test
    public void editProfile() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        home.findViewById(R.id.header_edit).performClick();
        // The edit button starts an implicit intent carrying an action string rather than a class
        // name.
        Intent intent = started(i -> "com.daldevel.EditProfile".equals(i.getAction()));
        // Checks that the manifest maps that action to EditProfile. The activity is then built
        // from the same intent.
        assertEquals(EditProfile.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        EditProfile profile = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        // Waits until the fetched profile has filled the form, so the values typed next go into a
        // loaded form.
        waitFor(() -> !text(profile, R.id.ep_name).isEmpty());
        assertEquals("Verma Communication", text(profile, R.id.ep_firm));
        type(profile, R.id.ep_name, "Ravi K Verma");
        type(profile, R.id.ep_email, "ravi@mail.example");
        assertEquals("Profile updated successfully", submit(profile, R.id.btn_ep_save));
        assertEquals("Ravi K Verma", member("9876500003").get("name"));
        assertEquals("ravi@mail.example", member("9876500003").get("email"));
        // Besides the server's row, the session held in UserSession also takes the new name.
        assertEquals("Ravi K Verma", UserSession.getUserName());
    }

    @Test
    public void registeredMemberIsListedAndCanLogIn() throws Exception {
        // The distributor starts with two members in the local table.
        HomePage home = homeWithLists("9876500002", "Dist@123", 2);
        tapRow(home, home.getString(R.string.txt_Registration), R.id.home_recycler_view);
        Registration registration = open(Registration.class);
        type(registration, R.id.reg_firm, "Lal Mobiles");
        type(registration, R.id.reg_name, "Mohan Lal");
        type(registration, R.id.reg_mobile, "9876511111");
        type(registration, R.id.reg_email, "mohan@mail.example");
        assertEquals("Member registered successfully. Member ID 105. Login details are sent to 9876511111",
                submit(registration, R.id.btn_reg_submit));
        // After a successful registration the local member table grows from 2 to 3, so the new
        // member's list is loaded again.
        waitFor(() -> rows(registration, DbHelper.MEMBER_TABLE) == 3);
        assertEquals(3, rows(registration, DbHelper.MEMBER_TABLE));
        Map<String, String> added = member("9876511111");
        // The new member is stored with type 3 and with the registering distributor as parent.
        assertEquals("3|9876500002", added.get("type") + "|" + added.get("parent"));

        // The password comes from the server's row for the new member, because it is never shown
        // in the app.
        login("9876511111", added.get("password"), false);
        // The member ID 105 from the reply appears in the session as member code RT105 once the
        // login completes.
        waitFor(() -> "RT105".equals(UserSession.getMemberCode()));
        assertTrue(server.getLoggedIn().contains("9876511111"));
    }

    @Test
    public void memberDebitShowsInBothLedgers() throws Exception {
        HomePage home = homeWithLists("9876500002", "Dist@123", 2);
        tapRow(home, home.getString(R.string.lbl_memberdtdebit), R.id.home_recycler_view);
        memberdebit debit = open(memberdebit.class);
        pickMember(debit, "RT103");
        type(debit, R.id.md_amount, "100");
        type(debit, R.id.smspin, "2222");
        // After the submit, wallet(1) and the positive press come before the result dialog
        // appears.
        debit.findViewById(R.id.btn_md_submit).performClick();
        wallet(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().startsWith("Rs 100.00"));
        // The 100 moves from the member to the distributor. The distributor's first balance goes
        // from 75000.00 to 75100.00, while the second, 20000.00, is unchanged.
        assertEquals("Rs 100.00 debited from Verma Communication (RT103)\n Balance: 75100.00|20000.00", dialogText());
        // The member's wallet on the server drops from 5000.00 to 4900.00.
        assertEquals("4900.00", member("9876500003").get("wallet1"));

        debit.onBackPressed();
        home = open(HomePage.class);
        tapRow(home, home.getString(R.string.lbl_myledger), R.id.report_recycler_view);
        MyLedger mine = open(MyLedger.class);
        mine.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(1);
        waitFor(() -> count(mine.findViewById(R.id.listTrnReport)) >= 0);
        assertEquals(1, count(mine.findViewById(R.id.listTrnReport)));
        // The distributor's own ledger shows one credit of 100.00, with the new balance 75100.00.
        assertEquals("Debit from RT103 Verma Communication 100.00 0.00 75100.00", ledgerRow(mine, 0));

        mine.onBackPressed();
        home = open(HomePage.class);
        tapRow(home, home.getString(R.string.lbl_memberlederrt), R.id.report_recycler_view);
        MemberLedger theirs = open(MemberLedger.class);
        pickMember(theirs, "RT103");
        // A from date is picked for the member ledger before submitting.
        pickDate(theirs, R.id.setTrnFromdate, 2024, 6, 1);
        theirs.findViewById(R.id.btn_ledgerSubmit).performClick();
        wallet(1);
        waitFor(() -> count(theirs.findViewById(R.id.listTrnReport)) >= 0);
        // The member ledger has two rows: the opening balance and this debit.
        assertEquals(2, count(theirs.findViewById(R.id.listTrnReport)));
        assertEquals("Opening Balance 5000.00 0.00 5000.00", ledgerRow(theirs, 0));
        // The member's side: 5000.00 minus the 100.00 debit leaves 4900.00, matching the server's
        // wallet above.
        assertEquals("Debit by DS102 0.00 100.00 4900.00", ledgerRow(theirs, 1));
    }

    @Test
    public void discountLedger() throws Exception {
        // The retailer has no members, so the wait is for 0 member rows and 10 states.
        HomePage home = homeWithLists("9876500003", "Retail@123", 0);
        tapRow(home, home.getString(R.string.lbl_memberdiscledger), R.id.report_recycler_view);
        MemberDiscLedgerReportInput ledger = open(MemberDiscLedgerReportInput.class);
        pickDate(ledger, R.id.setTrnFromdate, 2024, 6, 1);
        ledger.findViewById(R.id.btn_ledgerSubmit).performClick();
        waitFor(() -> count(ledger.findViewById(R.id.listTrnReport)) >= 0);
        assertEquals(1, count(ledger.findViewById(R.id.listTrnReport)));
        // With no transactions in the range, only the opening balance row of 85.20 is listed.
        assertEquals("Opening Balance 85.20 0.00 85.20", ledgerRow(ledger, 0));
    }

    @Test
    public void discountMatrix() throws Exception {
        HomePage home = homeWithLists("9876500003", "Retail@123", 0);
        tapRow(home, home.getString(R.string.discount_matrix), R.id.report_recycler_view);
        DiscountMatrix matrix = open(DiscountMatrix.class);
        ListView list = matrix.findViewById(R.id.listDiscountMatrix);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(13, list.getAdapter().getCount());
        // Renders row 0 through the adapter with no recycled view, so the three cells can be read
        // as text.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Airtel Prepaid 3.00 %", text(first, R.id.dm_operator) + " " + text(first, R.id.dm_service) + " " + text(first, R.id.dm_discount));
    }
}
