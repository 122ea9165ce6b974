/*
 * Checks three rules the jobs build on. First, the login screen rejects bad input with a dialog
 * and never starts a request. Second, BasePage wraps a request in a SOAP 1.2 envelope, with the
 * session credentials in the header and the request URL-encoded in the body, and pulls the JSON
 * back out of a reply. Third, the balance view splits a two-wallet balance. The session values are
 * set through static UserSession setters, and BasePage reads them when it builds an envelope or
 * shows the balance, so each test sets them before acting.
 */
package com.daldevel;

import static com.daldevel.JobTestBase.dialogText;
import static com.daldevel.JobTestBase.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;

/** The rules the core jobs rest on: the login input checks, the SOAP envelope and reply, the two wallets. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void loginInputChecks() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are typed into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a user id, a password and the expected dialog text, and has exactly one
        // fault: an empty id, an empty password, a space in the password, or a hyphen in the id.
        // That way the message shows which check caught it.
        String[][] cases = {
                {"", "Retail@123", login.getString(R.string.plsenteruseid)},
                {"9876500003", "", login.getString(R.string.plsenterpassword)},
                {"9876500003", "Retail 123", login.getString(R.string.pwd_errormsg)},
                {"98765-00003", "Retail@123", login.getString(R.string.uid_error)}};
        for (String[] c : cases) {
            type(login, R.id.username, c[0]);
            type(login, R.id.password, c[1]);
            login.findViewById(R.id.btn).performClick();
            assertEquals(c[2], dialogText());
            // The dialog is dismissed so that, if the next case showed no dialog, dialogText would
            // return "" instead of this case's message.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // No rejected login got as far as showing the progress, so no request went out.
        assertFalse(BasePage.isProgressShowing());
    }

    @Test
    public void soapEnvelopeAndReplyCutting() throws Exception {
        UserSession.setSoapUserId("9876500003");
        UserSession.setSoapPassword("Retail@123");
        String envelope = BasePage.buildSoapRequest("<MRREQ><REQTYPE>GB</REQTYPE><MOBILENO>9876500003</MOBILENO></MRREQ>", "GetBalance");
        assertTrue(envelope.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""));
        assertTrue(envelope.contains("<NRSoapHeader xmlns=\"http://tempuri.org/\"><UserID>9876500003</UserID><Password>Retail@123</Password>"));
        String body = "<soap:Body><GetBalance xmlns=\"http://tempuri.org/\"><sRequest>";
        // Cuts out the text between the opening body tags and the closing tags, which is the
        // sRequest value alone.
        String sRequest = envelope.substring(envelope.indexOf(body) + body.length(), envelope.indexOf("</sRequest></GetBalance></soap:Body></soap:Envelope>"));
        // The inner XML travels percent-encoded, with "<" as %3C, ">" as %3E and "/" as %2F; the
        // next assertion shows that decoding gives back exactly the input.
        assertEquals("%3CMRREQ%3E%3CREQTYPE%3EGB%3C%2FREQTYPE%3E%3CMOBILENO%3E9876500003%3C%2FMOBILENO%3E%3C%2FMRREQ%3E", sRequest);
        assertEquals("<MRREQ><REQTYPE>GB</REQTYPE><MOBILENO>9876500003</MOBILENO></MRREQ>", URLDecoder.decode(sRequest, "UTF-8"));

        String reply = "<soap:Envelope><soap:Body><GetBalanceResponse><GetBalanceResult>{\"MRRESP\":{\"STCODE\":0,\"STMSG\":{\"BALANCE\":\"5000.00|2500.00\"}}}"
                + "</GetBalanceResult></GetBalanceResponse></soap:Body></soap:Envelope>";
        // parseJsonObject takes the JSON inside the result element, where BALANCE carries both
        // wallets joined by "|".
        assertEquals("5000.00|2500.00", BasePage.parseJsonObject(reply).getJSONObject("MRRESP").getJSONObject("STMSG").getString("BALANCE"));
        // A fault reply with no result element gives null instead of throwing.
        assertNull(BasePage.parseJsonObject("<soap:Fault>Server was unable to process request</soap:Fault>"));
    }

    @Test
    public void balanceWithTwoWallets() {
        // Set before the activity is built, because the screen reads the balance during setup.
        UserSession.setBalance("5000.00|2500.00");
        NewsTickerActivity page = Robolectric.buildActivity(NewsTickerActivity.class).setup().get();
        assertEquals("Prepaid & Dth Balance : 5000.00\nAll Other services Balance : 2500.00", ((TextView) page.findViewById(R.id.bal)).getText().toString());

        // A balance without "|" is shown as it is. refreshBalanceDisplay pushes the new session
        // value into the screen that is already open, so it has to follow the setter.
        UserSession.setBalance("700.00");
        BasePage.refreshBalanceDisplay();
        assertEquals("700.00", ((TextView) page.findViewById(R.id.bal)).getText().toString());
    }
}
