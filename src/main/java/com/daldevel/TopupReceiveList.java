/*
 * Lets the user pick a date range and a status filter, then asks the server for received topups
 * and opens the report screen when the call succeeds. onCreate fills both date labels with today
 * and attaches a DatePickerDialog to each label. Each dialog writes the chosen day, 1-based month
 * and year into the static fields. The submit button builds "d/m/yyyy" strings from those fields
 * and maps the spinner position to a status code. It then checks the range and the network before
 * calling TopupReceiveListRequest.load. The result callback judges success from UserSession, not
 * from the list it receives.
 */
package com.daldevel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.interfaces.TopupReceiveListCallback;
import com.norvalia.model.TopupEntry;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.TopupReceiveListRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class TopupReceiveList extends BaseActivity
{
    Button submitButton;
    /**
     * Static so the anonymous listeners in onCreate can update the labels. onCreate reassigns them
     * each time the screen is built.
     */
    static TextView fromDateText;
    static TextView toDateText;
    /**
     * Months are kept 1-based (1 to 12), so every use as a DatePickerDialog month subtracts 1. The
     * values outlive a single instance because they are static, but onCreate resets them to today.
     */
    private static int fromYear, fromMonth, fromDay;
    private static int toYear, toMonth, toDay;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    Calendar calendar;
    String todayDate;
    String fromDate, toDate;

    Spinner statusSpinner;
    /**
     * The order of these labels is what the submit handler's switch relies on; reordering them
     * changes which status code is sent.
     */
    String[] statusOptions = new String [] { "All Status", "Accepted", "Rejected","Pending" };

    AutoCompleteTextView hiddenSearchField;

    @Override
    public void onBackPressed() {
        // Finishes this screen and returns to HomePage, clearing activities above it, with
        // "backpage" set to "home".
        finish();
        Intent i = new Intent(this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);
        showTitle(getResources().getString(R.string.topuprcv));

        statusSpinner = (Spinner) findViewById(R.id.trStatus);
        hiddenSearchField = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        hiddenSearchField.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);
        fromDateText = (TextView) findViewById(R.id.setTrnFromdate);
        toDateText = (TextView) findViewById(R.id.setTrnTodate);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month as shown to users; month index
        // 2 is stored as 3.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        // No zero padding is applied, so day 5 of month index 2 shows as "5/3/" followed by the
        // year.
        todayDate = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateText.setText(todayDate);
        toDateText.setText(todayDate);

        ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(this, R.layout.listview_raw, statusOptions);
        statusSpinner.setAdapter(spin_adapter);

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently stored from-date, with the month converted
                // back to 0-based.
                fromDatePicker = new DatePickerDialog(TopupReceiveList.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                fromDay = dayOfMonth;
                                fromMonth = monthOfYear + 1;
                                fromYear = year;
                                // The label gets a trailing space, but the label text is never
                                // parsed; submit rebuilds the date from the int fields.
                                fromDateText.setText(new StringBuilder().append(fromDay)
                                        .append("/").append(fromMonth).append("/")
                                        .append(fromYear).append(" "));
                            }
                        }, fromYear, (fromMonth - 1), fromDay);
                fromDatePicker.show();
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Mirrors the from-date picker and writes only the to-date fields.
                toDatePicker = new DatePickerDialog(TopupReceiveList.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                toDay = dayOfMonth;
                                toMonth = monthOfYear + 1;
                                toYear = year;
                                toDateText.setText(new StringBuilder().append(toDay)
                                        .append("/").append(toMonth).append("/")
                                        .append(toYear).append(" "));
                            }
                        }, toYear, (toMonth-1), toDay);
                toDatePicker.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both strings come from the fields, so they reflect the last picked dates or
                // today if nothing was picked.
                fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
                toDate = toDay + "/" + toMonth + "/" + toYear;

                // Position 0 ("All Status") maps to -1, 1 to 1, 2 to 9, and 3 to 0. The initial 1
                // is always overwritten by the switch.
                int statusType = 1;
                int type = statusSpinner.getSelectedItemPosition();
                switch (type) {
                    case 1: statusType = 1;//Accepted
                        break;
                    case 2: statusType = 9;//rejected;
                        break;
                    case 3: statusType = 0;//pending
                        break;
                    default: statusType = -1; //All
                        break;
                }

                // When validateDateRange returns false, this handler does nothing more.
                if (validateDateRange(TopupReceiveList.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                    try
                    {
                        if (isNetworkConnected(TopupReceiveList.this))
                        {
                            // Sends both date strings, the status code and the column names to the
                            // server method "GetTopupReceiveList".
                            new TopupReceiveListRequest(TopupReceiveList.this, new TopupReceiveListCallback() {
                                @Override
                                public void onResult(ArrayList<TopupEntry> appRptItems) {
                                    // A response status of "0" counts as success. The report opens
                                    // and this screen finishes, so going back from the report
                                    // builds a fresh instance.
                                    if (UserSession.getResponseStatus().equals("0"))
                                    {
                                        Intent i = new Intent(TopupReceiveList.this, TopupReceiveListReport.class);
                                        i.putExtra("topupreport", "trlist");
                                        startActivity(i);
                                        finish();
                                    }
                                    else
                                        {
                                            // Any other status shows the server's message and
                                            // stays on this screen.
                                            BasePage.showErrorDialog(TopupReceiveList.this, UserSession.getResponseMessage(), R.drawable.error);
                                            return;
                                        }
                                }
                            }, fromDate, toDate, statusType, "ORDERDATE", "ORDERAMT","PAYMENTMODE", "TOPUPDATE","TOPUPAMT","TOPUPBY","STATUS").load("GetTopupReceiveList");
                        }
                        else
                        {
                            // Without a network connection no request is made.
                            BasePage.showErrorDialog(TopupReceiveList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                        // Exceptions from building or starting the request are only printed.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress indicator shown through BasePage so it does not stay up after the
        // screen is left.
        BasePage.dismissProgress();
    }
}
