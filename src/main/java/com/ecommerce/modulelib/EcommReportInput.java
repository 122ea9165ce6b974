/*
 * Lets the user pick a from date and a to date, both starting at today, and after a range check
 * fetches the orders in that range and lists them under the pickers. The six day, month and year
 * fields are shared by the two picker dialogs, the date labels and loadOrders, so the dates shown
 * are the dates sent. Each reply replaces the orders list, which OrderAdapter reads, and the
 * adapter is refreshed afterwards. Back always goes to HomePage rather than to whichever screen
 * opened this one.
 */
package com.ecommerce.modulelib;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.BaseActivity;
import com.daldevel.HomePage;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.ModuleRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product order status: the user's e-commerce orders between two dates from GetProductOrderReport
 * (REQTYPE GPOR with FDT and TDT as d/M/yyyy; rows ORDERID, ORDERDATE, PRODUCTNAME, QTY, AMOUNT,
 * STATUS), listed below the dates.
 */
public class EcommReportInput extends BaseActivity {

    TextView fromDateText, toDateText, noDataText;
    Button submitButton;
    RecyclerView orderList;
    /**
     * Rows of the last reply. Each load replaces the list rather than adding to it. It starts
     * empty, so the list shows nothing before the first submit.
     */
    ArrayList<JSONObject> orders = new ArrayList<>();
    /**
     * Picked dates, with months stored as 1 to 12. For example, a pick in the third month on day 5
     * stores fromMonth 3 and fromDay 5, and the label shows 5/3/ followed by the year, with no
     * zero padding.
     */
    int fromDay, fromMonth, fromYear, toDay, toMonth, toYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_report_input);
        setupToolbar();
        showTitle(getResources().getString(R.string.prod_ord_status));
        fromDateText = findViewById(R.id.ecomm_fromdate);
        toDateText = findViewById(R.id.ecomm_todate);
        noDataText = findViewById(R.id.ecomm_nodata);
        submitButton = findViewById(R.id.ecomm_report_submit);
        orderList = findViewById(R.id.ecomm_order_list);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.setAdapter(new OrderAdapter());

        // Months are kept 1-based, as the other report screens send them.
        Calendar calendar = Calendar.getInstance();
        fromYear = toYear = calendar.get(Calendar.YEAR);
        fromMonth = toMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = toDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromDateText.setText(fromDay + "/" + fromMonth + "/" + fromYear);
        toDateText.setText(toDay + "/" + toMonth + "/" + toYear);

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current from date. Its month argument is 0-based, hence
                // fromMonth - 1.
                new DatePickerDialog(EcommReportInput.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fromDay = dayOfMonth;
                        // monthOfYear is 0-based, so adding 1 puts it back in the 1-based form
                        // that the label and the request both use.
                        fromMonth = monthOfYear + 1;
                        fromYear = year;
                        fromDateText.setText(fromDay + "/" + fromMonth + "/" + fromYear);
                    }
                }, fromYear, fromMonth - 1, fromDay).show();
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the from picker but on the to fields. Neither picker checks the
                // other, so the range is only tested on submit.
                new DatePickerDialog(EcommReportInput.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;
                        toDateText.setText(toDay + "/" + toMonth + "/" + toYear);
                    }
                }, toYear, toMonth - 1, toDay).show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is requested unless validateDateRange returns true. The arguments go
                // month, year, day for the from date and then for the to date.
                if (validateDateRange(EcommReportInput.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                    loadOrders();
                }
            }
        });
    }

    private void loadOrders() {
        // With no connection, an error dialog is shown and the list already on screen stays
        // unchanged.
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // Dates are sent unpadded in day/month/year order, so day 5 of month 3 goes out as 5/3/
        // followed by the year, not 05/03.
        String fields = "<FDT>" + fromDay + "/" + fromMonth + "/" + fromYear + "</FDT><TDT>"
                + toDay + "/" + toMonth + "/" + toYear + "</TDT>";
        new ModuleRequest(this, "GPOR", fields, new ModuleRequest.ReplyListener() {
            @Override
            public void onReply(JSONObject mrResp, String statusCode) throws JSONException {
                // Status "0" takes the rows from STMSG through rowsOf. Any other status empties
                // the list, so an earlier result never stays on screen after a failed query.
                orders = statusCode.equals("0") ? EcommerceActivity.rowsOf(mrResp) : new ArrayList<JSONObject>();
                // After a failure the label holds the session's status message. After a success it
                // is blank, so an empty result shows a visible but empty label.
                noDataText.setText(statusCode.equals("0") ? "" : UserSession.getStatusMessage());
                noDataText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter reads the orders field directly, so it must be told the whole data
                // set changed after the field is replaced.
                orderList.getAdapter().notifyDataSetChanged();
            }
        }).load("GetProductOrderReport");
    }

    /**
     * Binds each order to six text views. It holds no data of its own and always reads the
     * activity's current orders list.
     */
    class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            TextView orderId, orderDate, product, qty, amount, status;

            Holder(View view) {
                super(view);
                orderId = view.findViewById(R.id.ecomm_oid);
                orderDate = view.findViewById(R.id.ecomm_odate);
                product = view.findViewById(R.id.ecomm_oproduct);
                qty = view.findViewById(R.id.ecomm_oqty);
                amount = view.findViewById(R.id.ecomm_oamount);
                status = view.findViewById(R.id.ecomm_ostatus);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ecomm_order_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // optString gives an empty text for a missing key instead of throwing, so a row with
            // missing fields still binds.
            JSONObject order = orders.get(position);
            holder.orderId.setText(order.optString("ORDERID"));
            holder.orderDate.setText(order.optString("ORDERDATE"));
            holder.product.setText(order.optString("PRODUCTNAME"));
            holder.qty.setText(order.optString("QTY"));
            holder.amount.setText(order.optString("AMOUNT"));
            holder.status.setText(order.optString("STATUS"));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to HomePage with backpage "home" instead of just finishing. CLEAR_TOP drops any
        // screens above an existing HomePage in the task, and this screen then finishes.
        Intent intent = new Intent(EcommReportInput.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
