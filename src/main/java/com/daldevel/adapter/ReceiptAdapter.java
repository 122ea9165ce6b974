/*
 * Shows TransactionReport rows in a RecyclerView using a row layout chosen by the caller, with
 * transaction id, date, customer mobile, number and name, amount, service, bill number and status.
 * Binding colours the status by its value and shows the download button only for successful
 * transactions. The download click asks a BaseActivity instance held by the adapter for the
 * storage directory, builds a file URL and calls printReceipt with the item's fields.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.AppSettings;
import com.norvalia.model.TransactionReport;
import com.daldevel.BaseActivity;
import com.daldevel.R;

import java.io.File;
import java.util.List;

public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {

    private Context context;
    /**
     * Set again on every download click from activity.getStorageDirectory().
     */
    private File receiptFile;
    /**
     * A BaseActivity created with new when the adapter is built, not taken from context; download
     * clicks call its getStorageDirectory and printReceipt.
     */
    private BaseActivity activity = new BaseActivity();
    String fileUrl;
    private List<TransactionReport> items;
    /**
     * Layout inflated for every row; it must contain every id that ReceiptViewHolder looks up.
     */
    private int layoutResId;

    public ReceiptAdapter(Context context, List<TransactionReport> items, int rowLayout)
    {
        this.items = items;
        this.context = context;
        this.layoutResId = rowLayout;
    }

    @Override
    public void onBindViewHolder(final ReceiptViewHolder holder, int position) {

        // The item is read at holder.getAdapterPosition() and captured by the click listener, so a
        // download click uses the fields from this bind.
        final TransactionReport item = items.get(holder.getAdapterPosition());

        holder.trnIdView.setText(item.getTrnId());
        holder.trnDateView.setText(item.getTrnDate());
        holder.custMobileView.setText(item.getCustomerMobile());
        holder.amountView.setText(item.getAmount());
        holder.serviceNameView.setText(item.getServiceName());
        holder.custNoView.setText(item.getCustomerNo());
        holder.custNameView.setText(item.getCustomerName());
        holder.billNoView.setText(item.getBillNo());
        // Status is compared ignoring case, so "SUCCESS" also matches; a null status throws. Both
        // branches set visibility, so a recycled row never keeps the button from its previous
        // item.
        if(item.getStatus().equalsIgnoreCase("Success"))
        {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        else
            holder.downloadButton.setVisibility(View.GONE);

        // For example, "pending" turns blue and "success" turns dark green, rgb(0, 100, 0). A
        // status matching none of the six values is not recoloured and keeps the colour the view
        // already had.
        if(item.getStatus().equalsIgnoreCase("PENDING"))
        {
            holder.statusView.setTextColor(Color.BLUE);
        }
        else if(item.getStatus().equalsIgnoreCase("Success"))
        {
            holder.statusView.setTextColor(Color.rgb(0, 100, 0));

        }
        else if(item.getStatus().equalsIgnoreCase("Failed"))
        {
            holder.statusView.setTextColor(Color.RED);
        }
        else if(item.getStatus().equalsIgnoreCase("Hold"))
        {
            holder.statusView.setTextColor(Color.YELLOW);
        }
        else if(item.getStatus().equalsIgnoreCase("Refunded"))
        {
            holder.statusView.setTextColor(Color.MAGENTA);
        }
        else if(item.getStatus().equalsIgnoreCase("Under Queue"))
        {
            holder.statusView.setTextColor(Color.CYAN);
        }

        holder.statusView.setText(item.getStatus());


        holder.downloadButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View arg0) {



                receiptFile = activity.getStorageDirectory();
                fileUrl =  "file://" + receiptFile.getAbsoluteFile()+"/"+ AppSettings.getDirName()+"/"+ item.getReceiptName() + ".jpg";

                // Passes context and six of the item's fields: id, date, service, customer mobile,
                // status and amount.
                activity.printReceipt(context, item.getTrnId(), item.getTrnDate(), item.getServiceName(), item.getCustomerMobile(), item.getStatus(), item.getAmount());


            }
        });
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Static, so it holds no reference to the adapter; the views are found once in the constructor
     * for each inflated row.
     */
    static class ReceiptViewHolder extends RecyclerView.ViewHolder {
            TextView trnIdView;
            TextView custMobileView;
            TextView trnDateView;
            TextView amountView;
            TextView statusView;
            TextView serviceNameView;
            TextView billNoView;
            TextView custNoView;
            TextView custNameView;
            Button downloadButton;

        ReceiptViewHolder(View itemView) {
            super(itemView);

            this.trnIdView = (TextView) itemView
                    .findViewById(R.id.trn_id);
            this.custMobileView = (TextView) itemView
                    .findViewById(R.id.cust_mobileno);
            this.trnDateView = (TextView) itemView
                    .findViewById(R.id.trn_date);
            this.amountView = (TextView) itemView
                    .findViewById(R.id.amount);
            this.statusView = (TextView) itemView
                    .findViewById(R.id.status);
            this.serviceNameView = (TextView) itemView
                    .findViewById(R.id.service_name);
            this.billNoView = (TextView) itemView
                    .findViewById(R.id.bill_no);
            this.custNoView = (TextView) itemView
                    .findViewById(R.id.cust_no);
            this.custNameView = (TextView) itemView
                    .findViewById(R.id.cust_name);
            this.downloadButton = (Button) itemView
                    .findViewById(R.id.download_receipt);
        }
    }

}
