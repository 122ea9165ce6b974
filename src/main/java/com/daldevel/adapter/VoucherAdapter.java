/*
 * Shows payment vouchers in a RecyclerView: each row of voucher_report_row gets the voucher
 * number, date, firm, member code, reference number, amount and remarks. The holder looks up the
 * row's views once, and onBindViewHolder fills them from the caller's list.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.listeners.ReloadListener;
import com.norvalia.model.VoucherItem;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Binds payment vouchers to rows of voucher_report_row.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    /**
     * Read directly for count and binding, so changes to the caller's list show after the adapter
     * is notified.
     */
    private ArrayList<VoucherItem> items;
    private Context context;
    private ReloadListener reloadListener;

    public VoucherAdapter(ArrayList<VoucherItem> items, Context context, ReloadListener reloadListener) {
        this.items = items;
        this.context = context;
        this.reloadListener = reloadListener;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_report_row, parent, false);
        return new VoucherViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        VoucherItem item = items.get(position);
        holder.voucherNoView.setText(item.getVoucherNo());
        holder.voucherDateView.setText(item.getVoucherDate());
        holder.firmView.setText(item.getFirmName());
        holder.memberCodeView.setText(item.getMemberCode());
        holder.refNoView.setText(item.getRefNo());
        // The amount is shown after a fixed "Rs : " prefix, so 500 reads "Rs : 500".
        holder.amountView.setText("Rs : " + item.getAmount());
        holder.remarksView.setText(item.getRemarks());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the seven text views of one row.
     */
    static class VoucherViewHolder extends RecyclerView.ViewHolder {

        TextView voucherNoView, voucherDateView, firmView, memberCodeView, refNoView, amountView, remarksView;

        VoucherViewHolder(View itemView) {
            super(itemView);
            voucherNoView = (TextView) itemView.findViewById(R.id.txt_voucherno);
            voucherDateView = (TextView) itemView.findViewById(R.id.txt_voucherdate);
            firmView = (TextView) itemView.findViewById(R.id.txt_firmname);
            memberCodeView = (TextView) itemView.findViewById(R.id.txt_membercode);
            refNoView = (TextView) itemView.findViewById(R.id.txt_refno);
            amountView = (TextView) itemView.findViewById(R.id.txt_amount);
            remarksView = (TextView) itemView.findViewById(R.id.txt_remarks);
        }
    }
}
