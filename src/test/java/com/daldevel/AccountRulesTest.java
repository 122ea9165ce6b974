/*
 * Feeds each account form a sequence of bad inputs and checks that its button answers each one
 * with a set message. Most messages come from the app's string resources; the few refusals that
 * come from the server are compared as literal texts. Cases run in order on one screen, and each
 * case retypes every listed field, so values left over from a previous case never carry into the
 * next. After the refusals, each test reads the server's records to show that nothing changed: the
 * password, the PIN, the enquiry table, and the distributor's wallet.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvalia.HelperLib.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the account jobs rest on: each harmless input mistake is answered with its message
 * before anything is sent, and a refusal of the server is shown as it came.
 */
public class AccountRulesTest extends JobTestBase {

    /** Each case: the texts of the fields, then the message that the button answers with. */
    static void checks(Activity screen, int button, int[] fields, String[]... cases) throws InterruptedException {
        // Each case holds fields.length typed values followed by the expected message. For
        // ChangePassword's three fields, the case {"", "Retail@789", "Retail@789", msg} leaves the
        // old password empty and expects msg. A case shorter than that throws
        // ArrayIndexOutOfBoundsException.
        for (String[] c : cases) {
            for (int f = 0; f < fields.length; f++) type(screen, fields[f], c[f]);
            assertEquals(c[fields.length], submit(screen, button));
        }
    }

    <T extends Activity> T screen(Class<T> type) {
        // Builds the screen straight from an explicit intent, without the taps a user would make
        // to reach it.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    @Test
    public void settingsInputChecks() throws Exception {
        // The settings screens are used after a real login, so the server knows the member.
        login("9876500003", "Retail@123", false);
        started(HomePage.class);
        ChangePassword password = screen(ChangePassword.class);
        // The order of cases is: empty old password, a space in the new one, confirm not matching,
        // then a wrong old password. Only the last of these is refused by the server, which is why
        // its message is literal text.
        checks(password, R.id.btn_cp_submit, new int[]{R.id.cp_old, R.id.cp_new, R.id.cp_confirm},
                new String[]{"", "Retail@789", "Retail@789", app.getString(R.string.plsenterpassword)},
                new String[]{"Retail@123", "Retail 789", "Retail 789", app.getString(R.string.pwd_errormsg)},
                new String[]{"Retail@123", "Retail@789", "Retail@788", app.getString(R.string.pwd_mismatch)},
                new String[]{"Retail@000", "Retail@789", "Retail@789", "Old password is not correct"});
        ChangeSmsPin pin = screen(ChangeSmsPin.class);
        // A wrong old PIN is answered with an app string rather than a server text. A non-digit
        // new PIN gets the same digits message as an old PIN that is too short.
        checks(pin, R.id.btn_csp_submit, new int[]{R.id.csp_old, R.id.csp_new, R.id.csp_confirm},
                new String[]{"", "5678", "5678", app.getString(R.string.plsentersmspin)},
                new String[]{"333", "5678", "5678", app.getString(R.string.plsdigitsmspin)},
                new String[]{"1234", "5678", "5678", app.getString(R.string.pinentercorrect)},
                new String[]{"3333", "56a8", "56a8", app.getString(R.string.plsdigitsmspin)},
                new String[]{"3333", "5678", "5679", app.getString(R.string.pin_mismatch)});
        // Recalling the PIN needs the login password. An empty one is caught by the app; a wrong
        // one is refused by the server.
        checks(screen(ForgetSmsPin.class), R.id.btn_fsp_submit, new int[]{R.id.fsp_password},
                new String[]{"", app.getString(R.string.plsenterpassword)},
                new String[]{"Retail@000", "Password is not correct"});
        // None of the refused changes reached the server's row.
        assertEquals("Retail@123", member("9876500003").get("password"));
        assertEquals("3333", member("9876500003").get("smsPin"));
    }

    @Test
    public void loginScreenInputChecks() throws Exception {
        // The hyphenated ID fails the app's format check. A well-formed but unknown ID is refused
        // by the server.
        checks(screen(ForgetPwd.class), R.id.btn_fp_submit, new int[]{R.id.fp_userid},
                new String[]{"", app.getString(R.string.plsenteruseid)},
                new String[]{"98765-00002", app.getString(R.string.uid_error)},
                new String[]{"9876599999", "Invalid User ID"});
        // The last case fills every field correctly but chooses no member type, so that check
        // comes after the text fields.
        checks(screen(Enquiry.class), R.id.btn_enq_submit, new int[]{R.id.enq_name, R.id.enq_mobile, R.id.enq_email, R.id.enq_city},
                new String[]{"", "9876511111", "mohan@mail.example", "Jaipur", app.getString(R.string.plsentername)},
                new String[]{"Mohan Lal", "98765", "mohan@mail.example", "Jaipur", app.getString(R.string.plsentermobile)},
                new String[]{"Mohan Lal", "9876511111", "mohan", "Jaipur", app.getString(R.string.plsenteremail)},
                new String[]{"Mohan Lal", "9876511111", "mohan@mail.example", "", app.getString(R.string.plsentercity)},
                new String[]{"Mohan Lal", "9876511111", "mohan@mail.example", "Jaipur", app.getString(R.string.plsselectmembertype)});
        // No case reached the server: the enquiries table is still empty.
        assertEquals(0, server.getData().table("enquiries").size());
    }

    @Test
    public void memberInputChecks() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        // Waits until both members are loaded locally, because picking RT103 on the debit screen
        // searches that table.
        waitFor(() -> rows(home, DbHelper.MEMBER_TABLE) == 2);
        checks(screen(Registration.class), R.id.btn_reg_submit, new int[]{R.id.reg_firm, R.id.reg_name, R.id.reg_mobile, R.id.reg_email},
                new String[]{"", "Mohan Lal", "9876511111", "mohan@mail.example", app.getString(R.string.plsenterfirm)},
                new String[]{"Lal Mobiles", "", "9876511111", "mohan@mail.example", app.getString(R.string.plsentername)},
                new String[]{"Lal Mobiles", "Mohan Lal", "987651111", "mohan@mail.example", app.getString(R.string.plsentermobile)},
                new String[]{"Lal Mobiles", "Mohan Lal", "9876511111", "mohan@", app.getString(R.string.plsenteremail)});
        checks(screen(EditProfile.class), R.id.btn_ep_save, new int[]{R.id.ep_name, R.id.ep_firm, R.id.ep_email},
                new String[]{"", "Sharma Mobile Point", "deepak@mail.example", app.getString(R.string.plsentername)},
                new String[]{"Deepak Sharma", "", "deepak@mail.example", app.getString(R.string.plsenterfirm)},
                new String[]{"Deepak Sharma", "Sharma Mobile Point", "deepak", app.getString(R.string.plsenteremail)});

        memberdebit debit = screen(memberdebit.class);
        int[] fields = {R.id.md_amount, R.id.smspin};
        // With no member picked, even a valid amount and PIN are answered with the member message.
        // That check comes first.
        checks(debit, R.id.btn_md_submit, fields, new String[]{"100", "2222", app.getString(R.string.plsselectmember)});
        AccountJobsTest.pickMember(debit, "RT103");
        // An empty amount and a zero amount get different messages. A two-digit PIN and a wrong
        // PIN are both caught before anything is sent.
        checks(debit, R.id.btn_md_submit, fields,
                new String[]{"", "2222", app.getString(R.string.plsenteramnt)},
                new String[]{"0", "2222", app.getString(R.string.plsentercrectamnt)},
                new String[]{"100", "22", app.getString(R.string.plsdigitsmspin)},
                new String[]{"100", "1234", app.getString(R.string.pinentercorrect)});
        // more than the member holds: the server refuses, and nothing moves
        type(debit, R.id.md_amount, "6000");
        type(debit, R.id.smspin, "2222");
        debit.findViewById(R.id.btn_md_submit).performClick();
        wallet(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().startsWith("Member"));
        // The server's refusal names the member's actual balance, 5000.00, and is shown as it
        // came.
        assertEquals("Member RT103 has only Rs 5000.00", dialogText());
        // The distributor's wallet stays at 75000.00, so the refused debit moved nothing.
        assertEquals("75000.00", member("9876500002").get("wallet1"));

        MyLedger ledger = screen(MyLedger.class);
        // A from date far in the future is rejected before the request is sent.
        pickDate(ledger, R.id.setTrnFromdate, 2099, 1, 1);
        assertEquals("Please enter proper date", submit(ledger, R.id.btn_ledgerSubmit));
        // The member ledger refuses to submit until a member is picked.
        assertEquals(app.getString(R.string.plsselectmember), submit(screen(MemberLedger.class), R.id.btn_ledgerSubmit));
    }
}
