/*
 * Collects a date range, a status and an operator, sends them as an XML request wrapped in SOAP to
 * the report service, and parses the JSON found in the reply into reportItems. onCreate fills the
 * spinners and date fields and wires the button. The search click copies the choices into fields
 * and calls fetchTransactionReport, whose callback rebuilds reportItems and opens
 * TransactionReport when rows came back. reportItems is public and static so TransactionReport can
 * read the same list, and onCreate replaces it with a fresh list each time this screen is created.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.adapter.ServiceSpinnerAdapter;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.TransactionReportItem;
import com.norvalia.model.UserSession;
import com.daldevel.adapter.FilterableStringAdapter;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportInput extends BaseActivity {

    String pageType = "";
    Spinner statusSpinner;
    /**
     * Static fields, written by the date picker listeners and read by the search click.
     */
    static TextView fromDateText,toDateText;
    Calendar cal;
    RecyclerView reportRecycler;
    ArrayList<OperatorItem> operators;
    Spinner operatorSpinner;
    private DatePickerDialog fromDatePicker,toDatePicker;
    /**
     * Date parts with a 1-based month (January is 1), while DatePickerDialog works with 0-based
     * months. They are static, and onCreate resets all six to today.
     */
    static int fromYear, fromMonth,fromDay,toYear,toMonth,toDay;
    /**
     * Shared with TransactionReport, which displays this list. fetchTransactionReport clears and
     * refills it on each reply with a zero STCODE.
     */
    public static ArrayList<TransactionReportItem> reportItems;
    /**
     * Request values set by the search click: fromDate and toDate are the shown date texts,
     * statusId is the mapped status ID, and operatorId is the chosen operator's service code.
     */
    String dateString,statusId,operatorId,fromDate,toDate;
    Button searchButton;
    /**
     * Maps each status label shown in the spinner to the ID at the same index in the statusID
     * resource array.
     */
    HashMap<String,String> statusIdMap;

    /**
     * Builds the request from statusId, operatorId, fromDate and toDate, which must be set first
     * (the search click does this), and posts it asynchronously, with the reply handled later in
     * the listener. With no network, only an error dialog shows and nothing is sent.
     */
    public void fetchTransactionReport() {
        // Catches exceptions raised while building or queuing the request, such as from the
        // UserSession getters. They are only printed, and no dialog is shown.
        try {
            if (!BasePage.isNetworkConnected(this)) {

                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);

            } else {
                BasePage.showProgressDialog(this);
                // Values are concatenated into the XML as they are, with only the mobile number
                // and SMS password trimmed. An empty statusId yields an empty STATUS element.
                String strRequest = "<MRREQ><REQTYPE>TRNREP</REQTYPE><MOBILENO>"
                        + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                        + UserSession.getSmsPassword().trim() + "</SMSPWD><SERSMSCODE>"
                        + operatorId + "</SERSMSCODE><FDT>"
                        + fromDate + "</FDT><TDT>"
                        + toDate + "</TDT><STATUS>"
                        + statusId
                        + "</STATUS></MRREQ>";

                // BasePage.buildSoapRequest receives the XML and the method name
                // GetTransactionReport, and the same name is used as the request tag below.
                String soap = BasePage.buildSoapRequest(strRequest, "GetTransactionReport");

                ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post("https://api.topup.example/Service.asmx");

                // application/soap+xml is the SOAP 1.2 media type.
                anRequest.setContentType("application/soap+xml");

                // String.getBytes() uses the default charset, which is UTF-8 on Android.
                anRequest.addByteBody(soap.getBytes());

                anRequest.setPriority(Priority.HIGH);

                anRequest.setTag("GetTransactionReport");

                anRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures only show a generic error dialog.
                        BasePage.showErrorDialog(TransactionReportInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                    @Override
                    public void onResponse(String response) {
                        JSONObject jObj = null;
                        // Keeps only the text from the first "{" to the last "}". A JSON parse
                        // failure, or a reply without braces, leaves jObj null, which leads to the
                        // "Data Parsing Error" dialog.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            jObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        if (jObj != null) {


                            try {

                                // Expected reply shape: {"MRRESP": {"STCODE": n, "STMSG": ...}},
                                // where STMSG holds rows when STCODE is 0 and a message text
                                // otherwise.
                                JSONObject mrRespObject = jObj.getJSONObject("MRRESP");

                                int stat = mrRespObject.getInt("STCODE");

                                // With an STCODE of 0 the rows are read from STMSG. Any other code
                                // shows STMSG as the error message and leaves reportItems
                                // untouched.
                                if (stat == 0) {

                                    // Clearing only here, after a zero status, keeps the previous
                                    // rows when the reply carries an error code.
                                    if(reportItems.size() > 0)
                                        reportItems.clear();

                                    // STMSG can be an array of rows or one bare row object, and
                                    // both are read with the same keys. For example, one row may
                                    // arrive as {"TRNNO": ...} rather than [{"TRNNO": ...}].
                                    boolean isArray = mrRespObject.get("STMSG") instanceof JSONArray;

                                    if (isArray) {
                                        JSONArray reqArray = mrRespObject.getJSONArray("STMSG");

                                        for (int i = 0; i < reqArray.length(); i++) {

                                            JSONObject obj = reqArray.getJSONObject(i);

                                            TransactionReportItem item = new TransactionReportItem();

                                            // Every key is required. A missing one throws, the
                                            // outer catch shows "Data Parsing Error", and no report
                                            // screen opens. Rows added before the failure stay in
                                            // reportItems.
                                            item.setTrnNo(obj.getString("TRNNO"));
                                            item.setTrnDate(obj.getString("TRNDATE"));
                                            item.setServiceName(obj.getString("SERVICENAME"));
                                            item.setCustomerMobile(obj.getString("CUSTOMERMOBILE"));
                                            item.setAmount(obj.getString("AMOUNT"));
                                            item.setStatusText(obj.getString("STATUSTEXT"));
                                            item.setServiceType(obj.getString("SERVICETYPE"));
                                            // An empty OPRID is stored as "N/A", while a missing
                                            // OPRID still throws.
                                            if(obj.getString("OPRID").isEmpty()){
                                                item.setOperatorId("N/A");
                                            }else{
                                                item.setOperatorId(obj.getString("OPRID"));
                                            }

                                            item.setOperatorInfo(obj.getString("OPRI"));
                                            item.setServiceId(obj.getString("SERVICEID"));
                                            item.setRtdp(obj.getString("RTDP"));
                                            item.setRtdr(obj.getString("RTDR"));

                                            item.setFirmName(obj.getString("FIRMNAME"));

                                            reportItems.add(item);
                                        }
                                    }else{
                                        // Single-row case: it reads the same keys as the loop, and
                                        // all of them are required.
                                        JSONObject obj = mrRespObject.getJSONObject("STMSG");

                                        TransactionReportItem item = new TransactionReportItem();

                                        item.setTrnNo(obj.getString("TRNNO"));
                                        item.setTrnDate(obj.getString("TRNDATE"));
                                        item.setServiceName(obj.getString("SERVICENAME"));
                                        item.setCustomerMobile(obj.getString("CUSTOMERMOBILE"));
                                        item.setAmount(obj.getString("AMOUNT"));
                                        item.setOperatorInfo(obj.getString("OPRI"));
                                        item.setStatusText(obj.getString("STATUSTEXT"));
                                        item.setServiceType(obj.getString("SERVICETYPE"));


                                        if(obj.getString("OPRID").isEmpty()){
                                            item.setOperatorId("N/A");
                                        }else{
                                            item.setOperatorId(obj.getString("OPRID"));
                                        }

                                        item.setServiceId(obj.getString("SERVICEID"));
                                        item.setRtdp(obj.getString("RTDP"));
                                        item.setRtdr(obj.getString("RTDR"));

                                        item.setFirmName(obj.getString("FIRMNAME"));

                                        reportItems.add(item);
                                    }

                                    // The single-object branch always adds one row, so the list is
                                    // empty only when STMSG was an empty array. In that case the
                                    // recycler on this screen is hidden and no report opens.
                                    if (reportItems.size() > 0) {

                                        // This screen is not finished, so it stays beneath
                                        // TransactionReport. pageType is passed on so the report
                                        // shows the same title.
                                        Intent i = new Intent(TransactionReportInput.this,
                                                TransactionReport.class);
                                        i.putExtra("pagetype",pageType);
                                        startActivity(i);
                                    }else{
                                        reportRecycler.setVisibility(View.GONE);
                                    }
                                } else {
                                    BasePage.showErrorDialog(TransactionReportInput.this, mrRespObject.getString("STMSG"), R.drawable.error);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.dismissProgress();
                                // Covers a missing MRRESP, STCODE or row key, and an STCODE that
                                // is not numeric.
                                BasePage.showErrorDialog(TransactionReportInput.this, "Data Parsing Error", R.drawable.error);
                            }

                        }else {
                            BasePage.showErrorDialog(TransactionReportInput.this,
                                    "Data Parsing Error",
                                    R.drawable.error);
                        }
                        // Every path through onResponse reaches this line, closing the dialog
                        // opened before the request.
                        BasePage.dismissProgress();
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to HomePage with backpage "home". CLEAR_TOP removes activities above an existing
     * HomePage.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(TransactionReportInput.this,
                HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage","home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionreportinput);
        setupToolbar();
        // pagetype is used only as the title and is passed back and forth with TransactionReport.
        pageType = getIntent().getStringExtra("pagetype");
        showTitle(pageType);

        // A new list is created on every onCreate, so this field no longer points at rows from an
        // earlier instance.
        reportItems = new ArrayList<>();

        searchButton = findViewById(R.id.btn_trnreport);

        statusIdMap = new HashMap<>();

        fromDateText = findViewById(R.id.setTrnFromdate);
        toDateText = findViewById(R.id.setTrnTodate);
        statusSpinner = findViewById(R.id.trn_status);
        operatorSpinner = findViewById(R.id.trn_operator);
        reportRecycler = findViewById(R.id.listTrnReport);

        // The two arrays are paired by index, so statusID needs at least as many entries as
        // statusOption. A shorter one throws ArrayIndexOutOfBoundsException in the loop below.
        String[] statusString = getResources().getStringArray(R.array.statusOption);
        String[] statusIDString = getResources().getStringArray(R.array.statusID);

        ArrayList<String> statusList = new ArrayList<String>(Arrays.asList(statusString));

        for(int i=0; i<statusString.length; i++){
            statusIdMap.put(statusString[i], statusIDString[i]);
        }
        FilterableStringAdapter statusAdapter = new FilterableStringAdapter(this, R.layout.listview_raw,
                R.id.desc, statusList);
        statusSpinner.setAdapter(statusAdapter);

        operators = new ArrayList<>();
        // The search click reads the selected spinner position as an index into this list, which
        // is why the spinner adapter is built from it.
        operators = loadServiceList(TransactionReportInput.this);

        ServiceSpinnerAdapter operatorAdapter = new ServiceSpinnerAdapter(this,
                R.layout.listview_raw, operators);


        operatorSpinner.setAdapter(operatorAdapter);

        cal = Calendar.getInstance();

        fromYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added: March gives 2, which is stored as 3.
        fromMonth = cal.get(Calendar.MONTH) + 1;
        fromDay = cal.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // These initial values are overwritten by the search click, which reads the date fields
        // instead. The displayed text has no trailing space until a date is picked, after which
        // onDateSet writes one.
        fromDate = fromDay + "/" + fromMonth + "/" + fromYear + " ";
        toDate = toDay + "/" + toMonth + "/" + toYear + " ";

        dateString = fromDay + "/" + fromMonth + "/" + fromYear;

        fromDateText.setText(dateString);
        toDateText.setText(dateString);

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the currently stored date. 1 is subtracted because
                // DatePickerDialog takes a 0-based month, so stored month 3 opens on March.
                fromDatePicker = new DatePickerDialog(TransactionReportInput.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                fromDay = dayOfMonth;
                                // monthOfYear is 0-based: picking March gives 2, which is stored
                                // and shown as 3.
                                fromMonth = monthOfYear + 1;
                                fromYear = year;

                                fromDateText.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");

                            }
                        }, fromYear, fromMonth -1, fromDay);

                fromDatePicker.show();

            }
        });


        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the start date, using the separate to* fields.
                toDatePicker = new DatePickerDialog(TransactionReportInput.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                toDay = dayOfMonth;
                                toMonth = monthOfYear + 1;
                                toYear = year;

                                toDateText.setText(toDay + "/" + toMonth + "/" + toYear + " ");

                            }
                        }, toYear, toMonth -1, toDay);

                toDatePicker.show();

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when nothing
                // is selected, for example with an empty adapter.
                if (statusSpinner.getSelectedItemPosition()<0) {

                    BasePage.showErrorDialog(TransactionReportInput.this, getResources().getString(R.string.plsselectstatusoption), R.drawable.error);
                    statusSpinner.requestFocus();

                }else if (operatorSpinner.getSelectedItemPosition()<0) {

                    BasePage.showErrorDialog(TransactionReportInput.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                    operatorSpinner.requestFocus();

                }else{
                    String selectedStatus = statusSpinner.getSelectedItem().toString();
                    // Looks up the ID by the label shown, and the ID "0" is sent as an empty
                    // STATUS.
                    statusId = statusIdMap.get(selectedStatus);
                    if(statusId.equals("0"))
                        statusId = "";

                    OperatorItem operator = operators.get(operatorSpinner
                            .getSelectedItemPosition());

                    operatorId = operator.getServiceCode();

                    // The date texts are sent as shown: day/month/year with no zero padding, such
                    // as 5/3 for day 5 of month 3, plus a trailing space once a date has been
                    // picked.
                    fromDate = fromDateText.getText().toString();
                    toDate = toDateText.getText().toString();

                    fetchTransactionReport();
                }
            }
        });

    }

    /**
     * Closes any progress dialog when the screen leaves the foreground, for example while
     * TransactionReport opens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }

}
