/*
 * Fetches and lists the user's offline service transactions for a date range that defaults to
 * today. onCreate binds the list and empty-text views, creates the transaction list and sets both
 * dates before it calls loadOfflineReport, because the network callback relies on all of them.
 * loadOfflineReport posts a SOAP request carrying the mobile number and SMS password from
 * UserSession, the service, the dates and the status. It then pulls the JSON object out of the
 * SOAP reply and turns the MRRESP records into OfflineReportItem rows. The rows replace the
 * previous contents of the shared list and are shown through a new OfflineReportAdapter, or the
 * empty text is shown instead.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.OfflineReportItem;
import com.norvalia.model.UserSession;
import com.daldevel.adapter.OfflineReportAdapter;
import com.daldevel.crash.CrashHandler;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSerRptInput extends BaseActivity {

    /**
     * Shared by onCreate and the response callback; it is cleared and refilled on each successful
     * response, so it holds only the latest report.
     */
    private ArrayList<OfflineReportItem> transactions;
    private TextView emptyText;
    RecyclerView reportList;
    /**
     * Both dates are day/month/year without zero padding and are set to today in onCreate; they go
     * as they are into the FDT and TDT tags.
     */
    String toDate = "";
    String fromDate = "";
    /**
     * Neither is assigned elsewhere in this class, so each request sends empty SERSMSCODE and
     * STATUS tags.
     */
    private String serviceId = "",
            status = "";

    public void loadOfflineReport() {

        try {
            // With no connection only an error dialog appears and no progress dialog is opened, so
            // there is nothing to dismiss.
            if (!BasePage.isNetworkConnected(this)) {
                BasePage.showErrorDialog(this,
                        getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                BasePage.showProgressDialog(OSerRptInput.this);
                // Only the mobile number and password are trimmed; serviceId, the dates and status
                // are concatenated into the XML as they are.
                String sRequest = BasePage
                        .buildSoapRequest(
                                "<MRREQ><REQTYPE>OFFTRNREP</REQTYPE><MOBILENO>"
                                        + UserSession.getMobileNo().trim()
                                        + "</MOBILENO><SMSPWD>"
                                        + UserSession.getSmsPassword().trim()
                                        + "</SMSPWD><SERSMSCODE>" + serviceId + "</SERSMSCODE><FDT>"
                                        + fromDate + "</FDT><TDT>" + toDate + "</TDT><STATUS>" + status
                                        + "</STATUS></MRREQ>", "GetOfflineTransactionReport");


                final ANRequest.PostRequestBuilder anr = AndroidNetworking.post("https://www.portal.example/mRechargeWSA/Service.asmx");
                anr.setContentType("application/soap+xml");
                anr.addByteBody(sRequest.getBytes());
                anr.setTag("GetOfflineTransactionReport");
                anr.setPriority(Priority.HIGH);
                anr.build().getAsString(new StringRequestListener() {

                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = null;
                        try {
                            // The JSON sits inside the SOAP envelope, so only the text from the
                            // first { to the last } is parsed. With no brace both indices are -1
                            // and substring throws StringIndexOutOfBoundsException, which leaves
                            // jsonObject null and leads to the parsing error dialog.
                            int jStart = response.indexOf("{");
                            int jEnd = response.lastIndexOf("}");
                            jsonObject = new JSONObject(response.substring(jStart,
                                    jEnd + 1));
                        } catch (JSONException | StringIndexOutOfBoundsException e1) {
                            e1.printStackTrace();
                        }

                        if (jsonObject != null) {

                            try {


                                JSONObject jObj = jsonObject.getJSONObject("MRRESP");
                                int statusCode = jObj.getInt("STCODE");

                                // STCODE 0 means success; any other code shows STMSG as the error
                                // text and leaves the list untouched.
                                if (statusCode == 0) {
                                    // Clearing first makes each load replace the previous report
                                    // instead of appending to it.
                                    if (transactions.size() > 0) {
                                        transactions.clear();
                                    }
                                    // STMSG is an array for several records and a single object
                                    // for one, so both shapes are read; any other type makes
                                    // getJSONObject throw into the catch below.
                                    if (jObj.get("STMSG") instanceof JSONArray) {
                                        JSONArray jArray = jObj.getJSONArray("STMSG");

                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jsonObjRpt = jArray.getJSONObject(i);
                                            OfflineReportItem data = new OfflineReportItem();
                                            data.setTransactionId(jsonObjRpt.getString("TRNID"));
                                            data.setTransactionDate(jsonObjRpt.getString("TRNDATE"));
                                            data.setCustomerMobile(jsonObjRpt.getString("CSTMOB"));
                                            data.setAmount(jsonObjRpt.getString("AMT"));
                                            data.setStatusText(jsonObjRpt.getString("STTEXT"));
                                            data.setServiceName(jsonObjRpt.getString("SERNAME"));
                                            data.setServiceId(jsonObjRpt.getString("SERID"));
                                            transactions.add(data);
                                        }
                                    } else {

                                        JSONObject jsonObjRpt = jObj.getJSONObject("STMSG");
                                        OfflineReportItem data = new OfflineReportItem();
                                        data.setTransactionId(jsonObjRpt.getString("TRNID"));
                                        data.setTransactionDate(jsonObjRpt.getString("TRNDATE"));
                                        data.setServiceId(jsonObjRpt.getString("SERID"));
                                        data.setCustomerMobile(jsonObjRpt.getString("CSTMOB"));
                                        data.setAmount(jsonObjRpt.getString("AMT"));
                                        data.setStatusText(jsonObjRpt.getString("STTEXT"));
                                        data.setServiceName(jsonObjRpt.getString("SERNAME"));
                                        transactions.add(data);
                                    }
                                    // A new adapter and layout manager are attached on every load
                                    // rather than updating the old adapter.
                                    if (transactions.size() > 0) {

                                        RecyclerView.Adapter adapter = new OfflineReportAdapter(OSerRptInput.this,
                                                transactions, R.layout.offline_report_row);
                                        RecyclerView.LayoutManager manager = new LinearLayoutManager(
                                                OSerRptInput.this);
                                        reportList.setLayoutManager(manager);
                                        reportList.setItemAnimator(new DefaultItemAnimator());
                                        reportList.setAdapter(adapter);
                                        emptyText.setVisibility(View.GONE);
                                        reportList.setVisibility(View.VISIBLE);

                                    } else {
                                        // An empty result hides the list and shows the no-data
                                        // text.
                                        reportList.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                } else {

                                    BasePage.showErrorDialog(OSerRptInput.this,
                                            jObj.getString("STMSG"), R.drawable.error);

                                }
                            } catch (Exception e) {
                                // A missing field or an unexpected type ends here with only a
                                // printed trace, and the views keep what they showed before.
                                e.printStackTrace();
                                BasePage.dismissProgress();
                            }
                        } else {
                            BasePage.showErrorDialog(OSerRptInput.this,
                                    "Data Parsing Error", R.drawable.error);
                        }
                        // Closes the progress dialog after each handled response, including the
                        // server-error and parsing-error paths.
                        BasePage.dismissProgress();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP failure closes the progress dialog and shows a generic
                        // error, and the list stays as it was.
                        BasePage.dismissProgress();
                        BasePage.showErrorDialog(OSerRptInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                });
            }
        } catch (Exception e) {

            // An exception while building or sending the request is only printed and is not shown
            // to the user.
            e.printStackTrace();

        }

    }

    /**
     * Back starts HomePage with CLEAR_TOP and backpage=report; super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        Intent it_home = new Intent(this, HomePage.class);
        it_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it_home.putExtra("backpage", "report");
        startActivity(it_home);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);

        // Installs a CrashHandler once; if the current default handler is already one, it is kept.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OSerRptInput.this));
        }

        setupToolbar();

        showTitle(getResources().getString(R.string.offlineservices));

        // The views and the list must exist before loadOfflineReport runs, because its callback
        // writes to them.
        reportList = (RecyclerView) findViewById(R.id.listTrnReport);
        emptyText = (TextView) findViewById(R.id.txtNodata);
        transactions = new ArrayList<>();

        loadUbServices(this, true);
        // Calendar.MONTH is zero-based, hence the +1. On the fifth day of the third month both
        // dates read 5/3/ followed by the year, with no leading zeros.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        fromDate = day + "/" + month + "/" + year;
        toDate = day + "/" + month + "/" + year;
        loadOfflineReport();
    }


    /**
     * Closes any progress dialog left by a pending request when the screen leaves the foreground;
     * the request is not cancelled here, so its callback may still update the views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }


}
