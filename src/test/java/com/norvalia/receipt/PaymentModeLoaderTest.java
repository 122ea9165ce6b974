/*
 * Feeds PaymentModeLoader hand-built SOAP replies and checks what it leaves behind: the list given
 * to PaymentModeCallback, BasePage's name-to-id map, the payment-mode table and UserSession's
 * status fields. handleResponse is called directly for the parsing cases, where STMSG is a row
 * array, a single object or an error message, and STCODE and ids are strings or numbers. The last
 * test runs load against a local HttpServer to check the posted SOAP request and that the reply
 * reaches the callback.
 */
package com.norvalia.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentModeLoaderTest {

    Application app;
    ArrayList<String> received;
    PaymentModeLoader loader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        received = null;
        // received starts null in every test, and the network test waits on exactly that; the "ID"
        // and "NAME" given here match the keys each reply row uses.
        loader = new PaymentModeLoader(app, new PaymentModeCallback() {
            @Override
            public void onPaymentModes(ArrayList<String> paymentModes) {
                received = paymentModes;
            }
        }, "ID", "NAME", false);
    }

    /**
     * Wraps an MRRESP value in the SOAP envelope the loader parses; for example {"STCODE":"1"}
     * becomes {"MRRESP":{"STCODE":"1"}} inside GetPaymentModeResult.
     */
    static String reply(String mrResp) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope><soap:Body><GetPaymentModeResponse><GetPaymentModeResult>"
                + "{\"MRRESP\":" + mrResp + "}</GetPaymentModeResult></GetPaymentModeResponse></soap:Body></soap:Envelope>";
    }

    int tableRows() {
        Cursor cursor = new DbHelper(app).getData(DbHelper.TABLE_PAYMENT_MODE);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void rowArrayFillsTableMapAndList() {
        loader.handleResponse(reply("{\"STCODE\":\"0\",\"STMSG\":[{\"ID\":\"1\",\"NAME\":\"Cash On Hand\"},{\"ID\":\"2\",\"NAME\":\"Cash On Bank\"}]}"));

        assertEquals("0", UserSession.getStatusCode());
        assertEquals(2, received.size());
        assertEquals("Cash On Bank", received.get(1));
        // The id string "2" from the reply comes back as Integer 2.
        assertEquals(Integer.valueOf(2), BasePage.paymentModeIds.get("Cash On Bank"));
        Cursor cursor = new DbHelper(app).getData(DbHelper.TABLE_PAYMENT_MODE);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("ID")));
        assertEquals("Cash On Hand", cursor.getString(cursor.getColumnIndex("PaymentMode")));
        cursor.close();
    }

    @Test
    public void singleRowReplacesTheTable() {
        // Numbers instead of strings: STCODE 0 and ids 1 and 2 must be read as the first test
        // reads "0", "1" and "2".
        loader.handleResponse(reply("{\"STCODE\":0,\"STMSG\":[{\"ID\":1,\"NAME\":\"Cash On Hand\"},{\"ID\":2,\"NAME\":\"Cash On Bank\"}]}"));
        // STMSG as a lone object is one row, and the table is replaced, not appended to, so 1 row,
        // not 3.
        loader.handleResponse(reply("{\"STCODE\":0,\"STMSG\":{\"ID\":5,\"NAME\":\"UPI\"}}"));

        assertEquals(1, received.size());
        assertEquals("UPI", received.get(0));
        assertEquals(1, tableRows());
        assertEquals(Integer.valueOf(5), BasePage.paymentModeIds.get("UPI"));
    }

    @Test
    public void errorCodeKeepsTableAndStoresMessage() {
        loader.handleResponse(reply("{\"STCODE\":\"0\",\"STMSG\":{\"ID\":\"1\",\"NAME\":\"Cash On Hand\"}}"));
        loader.handleResponse(reply("{\"STCODE\":\"1\",\"STMSG\":\"No payment mode found\"}"));

        assertEquals("1", UserSession.getResponseStatus());
        assertEquals("No payment mode found", UserSession.getResponseMessage());
        // The callback still runs, with an empty list rather than null, and the row from the first
        // reply stays.
        assertTrue(received.isEmpty());
        assertEquals(1, tableRows());
    }

    @Test
    public void loadPostsTheSoapRequestAndReadsTheReply() throws Exception {
        // A one-element array lets the handler lambda, which runs on the server's thread, hand the
        // request back, since a lambda may capture only effectively final locals.
        final String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
            // the loop ends only there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body[0] = exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + bytes;
            byte[] answer = reply("{\"STCODE\":\"0\",\"STMSG\":{\"ID\":\"3\",\"NAME\":\"Cheque\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        try {
            AppConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            UserSession.setMobileNo("9876543210");
            UserSession.setSmsPassword("1234");
            loader.load("GetPaymentMode");
            // Up to 500 rounds of 10 ms, about 5 seconds. Each round runs what is queued on
            // Robolectric's main looper, where the reply is delivered, so received stays null
            // until a round after the network thread finishes.
            for (int i = 0; i < 500 && received == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // This sits in finally so the port is freed even when load throws; stop(0) does not
            // wait for open exchanges.
            server.stop(0);
        }

        assertEquals(1, received.size());
        assertEquals("Cheque", received.get(0));
        // startsWith lets the Content-Type carry a charset after the media type.
        assertTrue(body[0].startsWith("/service.asmx application/soap+xml"));
        assertTrue(body[0].contains("<GetPaymentMode xmlns=\"http://tempuri.org/\"><sRequest>"));
        // The +10 skips the 10 characters of "<sRequest>"; decoding first lets the comparison
        // match whether or not the inner XML was percent-encoded.
        String inner = URLDecoder.decode(body[0].substring(body[0].indexOf("<sRequest>") + 10, body[0].indexOf("</sRequest>")), "UTF-8");
        assertEquals("<MRREQ><REQTYPE>GPM</REQTYPE><MOBILENO>9876543210</MOBILENO><SMSPWD>1234</SMSPWD></MRREQ>", inner);
    }
}
