/*
 * Binds the recent-recharge list into a RecyclerView. onCreateViewHolder inflates the caller's row
 * layout and looks up its four text views once in RechargeViewHolder, and onBindViewHolder fills
 * them from the item at that position. The list is held by reference, so the count follows
 * whatever the caller puts into it.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.R;
import com.norvalia.model.LastRechargeItem;

import java.util.ArrayList;

/**
 * The recent-recharges strip on the recharge screens: service, customer number, amount and a
 * coloured status per row.
 */
public class LastRechargeAdapter extends RecyclerView.Adapter<LastRechargeAdapter.RechargeViewHolder> {

    private Context context;
    private ArrayList<LastRechargeItem> items;
    private int layoutId;

    public LastRechargeAdapter(Context context, ArrayList<LastRechargeItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RechargeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RechargeViewHolder holder, int position) {
        LastRechargeItem item = items.get(position);
        holder.serviceView.setText(item.getServiceName());
        holder.customerView.setText(item.getCustomerNo());
        // The amount is shown as it is stored, after a fixed prefix; for example 150 becomes Rs :
        // 150.
        holder.amountView.setText("Rs : " + item.getAmount());
        holder.statusView.setText(item.getStatus());
        // Matching ignores case, so success, SUCCESS and Success all turn dark green (0, 100, 0).
        // Every branch sets a colour, because a recycled holder would otherwise keep the previous
        // row's colour.
        if (item.getStatus().equalsIgnoreCase("Success")) {
            holder.statusView.setTextColor(Color.rgb(0, 100, 0));
        } else if (item.getStatus().equalsIgnoreCase("Failed")) {
            holder.statusView.setTextColor(Color.RED);
        } else if (item.getStatus().equalsIgnoreCase("PENDING")) {
            holder.statusView.setTextColor(Color.BLUE);
        } else {
            holder.statusView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four view lookups so that binding a row does no findViewById while scrolling.
     */
    static class RechargeViewHolder extends RecyclerView.ViewHolder {

        TextView serviceView, customerView, amountView, statusView;

        RechargeViewHolder(View itemView) {
            super(itemView);
            serviceView = (TextView) itemView.findViewById(R.id.txt_lr_service);
            customerView = (TextView) itemView.findViewById(R.id.txt_lr_custno);
            amountView = (TextView) itemView.findViewById(R.id.txt_lr_amount);
            statusView = (TextView) itemView.findViewById(R.id.txt_lr_status);
        }
    }
}
