/*
 * Collects a date range and, for some user types, a given-or-received choice, then requests the
 * matching other-sales records over SOAP. The from and to dates are held in static day, month and
 * year fields that start as today and change only through the two date pickers, which also rewrite
 * the visible date texts. On submit, the visible texts rather than the static fields are sent,
 * together with the mobile number, the SMS password and the receiver type. A successful reply
 * stores TOTALAMT in totalAmount and the records in salesList, both public static, and opens
 * OtherSalesRepotInput when at least one record arrived. Server errors and failures show an error
 * dialog.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherSalesRepot extends BaseActivity  {
    /**
     * Recreated empty in each onCreate and cleared on each successful reply before refilling, so
     * it holds only the latest result; it is null until the first onCreate.
     */
    public static ArrayList<OtherSalesRecord> salesList=null;
    /**
     * Static, so the chosen dates are shared by all instances and outlive activity recreation,
     * though onCreate resets them to today; months are stored one-based.
     */
    private static int fromYear,fromMonth,fromDay,toMonth,toYear,toDay;
    String todayText,fromDateText,toDateText;
    TextView fromDateView,toDateView;
    Button submitButton;
    Calendar calendar;
    private DatePickerDialog fromDatePicker,toDatePicker;
    /**
     * TOTALAMT from the latest successful reply, set before the records are parsed.
     */
    public static String totalAmount;
    RadioButton givenRadio,receiverRadio;
    RadioGroup salesTypeGroup;
    /**
     * 1 for given and 0 for received; if neither radio is checked it keeps its previous value,
     * starting at 0.
     */
    int receiverType;
    /**
     * Back starts HomePage with CLEAR_TOP and backpage=home and plays the slide animation; this
     * screen is not finished here.
     */
    @Override
    public void onBackPressed() {

        Intent it_home = new Intent(this, HomePage.class);
        it_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it_home.putExtra("backpage", "home");
        startActivity(it_home);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_sales_repot);
        setupToolbar();
        // The title depends on whether the user level reaches the purchase level.
        showTitle((AppStrings.userLevel>=AppStrings.purchaseLevel)? getResources().getString(R.string.otherpurreport): getResources().getString(R.string.OthersalesList));
        salesList=new ArrayList<OtherSalesRecord>();
        fromDateView=(TextView)findViewById(R.id.setTrnFromdate);
        toDateView=(TextView)findViewById(R.id.setTrnTodate);
        submitButton=(Button)findViewById(R.id.btn_ledgerSubmit);
        givenRadio=(RadioButton)findViewById(R.id.rb_given);
        receiverRadio=(RadioButton)findViewById(R.id.rb_receiver);
        salesTypeGroup=(RadioGroup)findViewById(R.id.rg_othersale);
        calendar= Calendar.getInstance();
        OtherSalesRepot.fromYear= calendar.get(Calendar.YEAR);
        OtherSalesRepot.fromMonth= calendar.get(Calendar.MONTH)+1;
        OtherSalesRepot.fromDay= calendar.get(Calendar.DAY_OF_MONTH);
        OtherSalesRepot.toYear= fromYear;
        OtherSalesRepot.toMonth= fromMonth;
        OtherSalesRepot.toDay= fromDay;
        // Day/month/year without zero padding: day 7 of month 4 gives 7/4/ followed by the year.
        todayText= fromDay+ "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(todayText);
        toDateView.setText(todayText);
        // Only these user types may choose between given and received sales
        if (UserSession.getUserType().equals("1") || UserSession.getUserType().equals("2")) {
            salesTypeGroup.setVisibility(View.VISIBLE);
        }
            fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerDialog uses zero-based months, so the picker is opened with fromMonth
                // - 1 and stores selectedMonth + 1. Choosing the first day of January gives 0,
                // which is stored as 1, and the text becomes 1/1/ plus the year and a trailing
                // space.
                fromDatePicker= new DatePickerDialog(OtherSalesRepot.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        fromDay= selectedDay;
                        fromMonth= (selectedMonth + 1);
                        fromYear= selectedYear;
                        // The trailing space stays in the text and becomes part of the FDT value,
                        // because the text is read untrimmed at submit.
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");
                    }
                },  fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();

            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePicker= new DatePickerDialog(OtherSalesRepot.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        toDay= selectedDay;
                        toMonth= (selectedMonth + 1);
                        toYear= selectedYear;
                        // Same conversion as the from date; the TDT value also carries the
                        // trailing space.
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }
        });

        // Submit runs in this order: resolve receiverType, check both date texts, read them, build
        // the request, show the progress dialog, then post.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get Receiver Type
                if(givenRadio.isChecked()){
                    receiverType=1;
                }else if(receiverRadio.isChecked()){
                    receiverType=0;
                }

                // An empty date text shows an error and stops before any request is built or any
                // progress dialog is shown.
                if(fromDateView.getText().toString().length()==0 || toDateView.getText().toString().length()==0){
                    BasePage.showErrorDialog(OtherSalesRepot.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                    return;
                }

                fromDateText=fromDateView.getText().toString();
                toDateText=toDateView.getText().toString();

                try {
                    // The date texts and receiverType are inserted as they are; RT carries
                    // receiverType.
                    String sRequest = BasePage
                            .buildSoapRequest(
                                    "<MRREQ><REQTYPE>GOSL</REQTYPE><MOBILENO>"
                                            + UserSession.getMobileNo().trim()
                                            + "</MOBILENO><SMSPWD>"
                                            + UserSession.getSmsPassword().trim()
                                            + "</SMSPWD><FDT>"
                                            + fromDateText
                                            + "</FDT><TDT>"
                                            + toDateText + "</TDT><RT>"
                                            +receiverType
                                            +"</RT></MRREQ>", "GetOtherSalesList");

                    // The progress dialog appears only after the request string is built, so a
                    // failure while building leaves no dialog open.
                    BasePage.showProgressDialog(OtherSalesRepot.this);
                    final ANRequest.PostRequestBuilder anr = AndroidNetworking.post("https://www.portal.example/mRechargeWSA/service.asmx");
                    anr.setContentType("application/soap+xml");
                    anr.addByteBody(sRequest.getBytes());
                    anr.setTag("GetOtherSalesList");
                    anr.setPriority(Priority.HIGH);

                    anr.build().getAsString(new StringRequestListener() {

                        @Override
                        public void onResponse(String response) {
                            // The dialog is closed first, and an empty body then ends handling
                            // without any message.
                            BasePage.dismissProgress();
                            if(!response.isEmpty()) {

                                try {
                                    // The JSON sits inside the SOAP reply, so the span from the
                                    // first { to the last } is parsed. A reply without braces
                                    // makes substring throw, which reaches the catch and shows the
                                    // generic error.
                                    JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"),
                                            response.lastIndexOf("}") + 1));

                                    JSONObject jObj=jsonObject.getJSONObject("MRRESP");
                                    int statusCode = jObj.getInt("STCODE");

                                    if (statusCode == 0) {
                                        //Total Amount
                                        totalAmount=jObj.getString("TOTALAMT");
                                        // The list is cleared only after TOTALAMT is read, so a
                                        // missing TOTALAMT throws before any existing records are
                                        // dropped.
                                        salesList.clear();

                                        OtherSalesRecord record;
                                        // STMSG is an array for several records and an object for
                                        // one; any other type adds nothing and leaves the list
                                        // empty.
                                        if (jObj.get("STMSG") instanceof JSONArray) {
                                            JSONArray jArray = jObj.getJSONArray("STMSG");
                                            JSONObject jsonObjRpt = null;
                                            for (int i = 0; i < jArray.length(); i++) {
                                                jsonObjRpt = jArray
                                                        .getJSONObject(i);

                                                record=new OtherSalesRecord();

                                                record.setOrderDate(jsonObjRpt.getString("OSDERDATE"));
                                                record.setFromMemberId(jsonObjRpt.getString("FMID"));
                                                record.setFromFirmName(jsonObjRpt.getString("FFIRMNAME"));
                                                record.setToMemberId(jsonObjRpt.getString("TMID"));
                                                record.setToFirmName(jsonObjRpt.getString("TFIRMNAME"));
                                                record.setDescription(jsonObjRpt.getString("DES"));
                                                record.setAmount(jsonObjRpt.getString("AMT"));

                                                salesList.add(record);
                                            }
                                        } else if (jObj.get("STMSG") instanceof JSONObject) {

                                            JSONObject jsonObjRpt = jObj.getJSONObject("STMSG");

                                            record=new OtherSalesRecord();

                                            record.setOrderDate(jsonObjRpt.getString("OSDERDATE"));
                                            record.setFromMemberId(jsonObjRpt.getString("FMID"));
                                            record.setFromFirmName(jsonObjRpt.getString("FFIRMNAME"));
                                            record.setToMemberId(jsonObjRpt.getString("TMID"));
                                            record.setToFirmName(jsonObjRpt.getString("TFIRMNAME"));
                                            record.setDescription(jsonObjRpt.getString("DES"));
                                            record.setAmount(jsonObjRpt.getString("AMT"));

                                            salesList.add(record);
                                        }
                                        // The next screen opens only when records were parsed; an
                                        // empty result stays on this screen without a message.
                                        if(salesList.size()>0) {
                                            Intent getOtherReport = new Intent(
                                                    OtherSalesRepot.this,
                                                    OtherSalesRepotInput.class);
                                            startActivity(getOtherReport);
                                        }
                                    } else {

                                        // A non-zero STCODE shows STMSG as the error text, and
                                        // salesList and totalAmount keep their previous values.
                                        BasePage.showErrorDialog(OtherSalesRepot.this, jObj.getString("STMSG"), R.drawable.error);
                                        BasePage.dismissProgress();
                                    }
                                    BasePage.dismissProgress();

                                } catch (Exception e) {
                                    // A missing field or malformed JSON closes the dialog and
                                    // shows the generic error; any records added before the
                                    // failure stay in salesList.
                                    BasePage.dismissProgress();
                                    e.printStackTrace();
                                    BasePage.showErrorDialog(OtherSalesRepot.this,
                                            getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Logs the error code, body and detail when a code is present,
                            // otherwise only the detail.
                            Log.d("PayUMoneySDK Sample", (anError.getErrorCode() != 0) ? anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail() : anError.getErrorDetail());

                            BasePage.dismissProgress();
                            BasePage.showErrorDialog(OtherSalesRepot.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or posting the request is only printed.
                    e.printStackTrace();
                }
            }
        });

   }

}
