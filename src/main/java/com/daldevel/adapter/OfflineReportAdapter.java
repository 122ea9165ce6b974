/*
 * Shows offline-service transactions in a RecyclerView: onCreateViewHolder inflates the layout
 * given at construction, OfflineViewHolder looks up its views once, and onBindViewHolder fills
 * them and colours the status. The receipt button on each row checks the connection first, then
 * asks ReceiptViewer for that transaction's receipt. The result is judged by the status in
 * UserSession after the callback fires. The adapter reads the caller's list directly, so the item
 * count and contents follow whatever that list holds.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.FileCallback;
import com.norvalia.model.OfflineReportItem;
import com.norvalia.receipt.ReceiptViewer;
import com.daldevel.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds offline-service transactions to rows of the given layout. The receipt button fetches the
 * transaction's receipt through ReceiptViewer ("GetOfflineTransactionReceipt").
 */
public class OfflineReportAdapter extends RecyclerView.Adapter<OfflineReportAdapter.OfflineViewHolder> {

    /**
     * Used for the network check, the error dialogs, the receipt request and the toast, so it must
     * be able to show dialogs.
     */
    private Context context;
    private ArrayList<OfflineReportItem> items;
    /**
     * Row layout; it must contain every view id that OfflineViewHolder looks up.
     */
    private int layoutId;

    public OfflineReportAdapter(Context context, ArrayList<OfflineReportItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new OfflineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OfflineViewHolder holder, int position) {
        OfflineReportItem item = items.get(position);
        holder.serviceView.setText(item.getServiceName());
        holder.trnIdView.setText(item.getTransactionId());
        holder.trnDateView.setText(item.getTransactionDate());
        holder.mobileView.setText(item.getCustomerMobile());
        // The amount is shown after a fixed "Rs : " prefix, so an amount of 150 reads "Rs : 150".
        holder.amountView.setText("Rs : " + item.getAmount());
        holder.statusView.setText(item.getStatusText());

        // Same colours as the other transaction lists; any other status is shown in black.
        if (item.getStatusText().equalsIgnoreCase("Success")) {
            holder.statusView.setTextColor(Color.rgb(0, 100, 0));
        } else if (item.getStatusText().equalsIgnoreCase("Failed")) {
            holder.statusView.setTextColor(Color.RED);
        } else if (item.getStatusText().equalsIgnoreCase("PENDING")) {
            holder.statusView.setTextColor(Color.BLUE);
        } else {
            holder.statusView.setTextColor(Color.BLACK);
        }

        holder.receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, an error dialog is shown and no receipt request is made.
                if (!BasePage.isNetworkConnected(context)) {
                    BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // The holder's position at the moment of the click is used, not the bind-time
                // position, so the right transaction is taken even after rows move.
                String trnId = items.get(holder.getAdapterPosition()).getTransactionId();
                new ReceiptViewer(context, new FileCallback() {
                    @Override
                    public void onFileReceived(File file) {
                        // A status code of "0" in UserSession means success; any other code shows
                        // the server's message instead of the file.
                        if (!UserSession.getStatusCode().equals("0")) {
                            BasePage.showErrorDialog(context, UserSession.getStatusMessage(), R.drawable.error);
                        } else if (file != null) {
                            // On success with a file, the file's full path is shown in a long
                            // toast; a null file shows nothing.
                            Toast.makeText(context, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, trnId).showReceipt("GetOfflineTransactionReceipt");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding does not search the view
     * tree again.
     */
    static class OfflineViewHolder extends RecyclerView.ViewHolder {

        TextView serviceView, trnIdView, trnDateView, mobileView, amountView, statusView;
        Button receiptButton;

        OfflineViewHolder(View itemView) {
            super(itemView);
            serviceView = (TextView) itemView.findViewById(R.id.txt_sername);
            trnIdView = (TextView) itemView.findViewById(R.id.txt_trnid);
            trnDateView = (TextView) itemView.findViewById(R.id.txt_trndate);
            mobileView = (TextView) itemView.findViewById(R.id.txt_cstmob);
            amountView = (TextView) itemView.findViewById(R.id.txt_amount);
            statusView = (TextView) itemView.findViewById(R.id.txt_status);
            receiptButton = (Button) itemView.findViewById(R.id.btn_receipt);
        }
    }
}
