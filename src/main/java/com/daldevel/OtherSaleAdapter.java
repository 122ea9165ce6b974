/*
 * Binds a list of OtherSalesRecord to RecyclerView rows inflated from the layout passed in. Each
 * row shows the date, both sides as firm name with member id in brackets, the description, and the
 * amount after an "Rs : " prefix. The holder looks up the five TextViews once per inflated row, so
 * binding only sets text.
 */
package com.daldevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Other sales (or purchases) between members: date, from firm, to firm, description and amount.
 */
public class OtherSaleAdapter extends RecyclerView.Adapter<OtherSaleAdapter.SaleViewHolder> {

    private Context context;
    private List<OtherSalesRecord> items;
    private int layoutId;

    public OtherSaleAdapter(Context context, List<OtherSalesRecord> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public SaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SaleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SaleViewHolder holder, int position) {
        OtherSalesRecord item = items.get(position);
        holder.dateView.setText(item.getOrderDate());
        // String concatenation turns a null name or id into the text "null", so a null id shows as
        // "Firm (null)".
        holder.fromView.setText(item.getFromFirmName() + " (" + item.getFromMemberId() + ")");
        holder.toView.setText(item.getToFirmName() + " (" + item.getToMemberId() + ")");
        holder.descriptionView.setText(item.getDescription());
        // The amount is shown exactly as stored, with no number formatting.
        holder.amountView.setText("Rs : " + item.getAmount());
    }

    @Override
    public int getItemCount() {
        // Reads the list passed in, so changes to it show only after the caller notifies the
        // adapter.
        return items.size();
    }

    static class SaleViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, fromView, toView, descriptionView, amountView;

        SaleViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.txt_os_date);
            fromView = (TextView) itemView.findViewById(R.id.txt_os_from);
            toView = (TextView) itemView.findViewById(R.id.txt_os_to);
            descriptionView = (TextView) itemView.findViewById(R.id.txt_os_desc);
            amountView = (TextView) itemView.findViewById(R.id.txt_os_amount);
        }
    }
}
