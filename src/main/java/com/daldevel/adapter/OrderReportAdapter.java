/*
 * Shows a read-only list of top-up order records, one row per TopupEntry. onCreateViewHolder
 * inflates the layout id passed to the constructor, the holder looks up its text views by id once
 * per row, and onBindViewHolder copies the matching getter values into them.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.TopupEntry;
import com.daldevel.R;

import java.util.List;

/**
 * A display-only list of TopupEntry rows with no click handling. The context argument is
 * accepted but not kept.
 */
public class OrderReportAdapter extends RecyclerView.Adapter<OrderReportAdapter.OrderViewHolder> {


    private List<TopupEntry> items;
    /**
     * Layout resource inflated for every row; it must contain each view id the holder looks up.
     */
    private int layoutId;

    public OrderReportAdapter(Context context, List<TopupEntry> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Reads the entry at the holder's adapter position rather than the position argument.
        final TopupEntry entry = items.get(holder.getAdapterPosition());
        // Every text view is set on every bind, so a recycled row never keeps text from the entry
        // it showed before.
        holder.date.setText(entry.getOrderDate());
        holder.amount.setText(entry.getOrderAmount());
        holder.paymentMode.setText(entry.getPaymentMethod());
        holder.tradeDate.setText(entry.getTopupDate());
        holder.topupAmount.setText(entry.getTopupAmount());
        holder.requestedBy.setText(entry.getTopupBy());
        holder.walletName.setText(entry.getWalletName());
        holder.status.setText(entry.getStatus());
        holder.remarks.setText(entry.getRemarks());

    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new OrderViewHolder(v);
    }


    /**
     * Static, so a holder keeps no reference to the adapter; it only caches view lookups for one
     * inflated row.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView amount;
        TextView paymentMode;
        TextView tradeDate;
        TextView topupAmount;
        TextView requestedBy;
        TextView walletName;
        TextView status;
        TextView remarks;



        /**
         * Finds each view once when the row is created, so later binds only set text.
         */
        OrderViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.o_date);
            amount =  (TextView) itemView.findViewById(R.id.o_amount);
            paymentMode=  (TextView) itemView.findViewById(R.id.pmode);
            tradeDate =  (TextView) itemView.findViewById(R.id.tdate);
            topupAmount =  (TextView) itemView.findViewById(R.id.tamount);
            requestedBy =  (TextView) itemView.findViewById(R.id.tby);
            walletName =  (TextView) itemView.findViewById(R.id.twallet);
            status =  (TextView) itemView.findViewById(R.id.tstatus);
            final TextView shareView = (TextView) itemView.findViewById(R.id.txt_share);
            remarks = (TextView) itemView.findViewById(R.id.trmarks);

        }
    }

}
