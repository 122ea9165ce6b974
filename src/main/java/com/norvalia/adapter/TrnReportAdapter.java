/*
 * Renders the mini statement list through ArrayAdapter, reusing each row view and rewriting all
 * seven fields from the LastRechargeItem at that position every time. Status colouring follows the
 * same case-insensitive rule as LastRechargeAdapter.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.LastRechargeItem;

import java.util.ArrayList;

/**
 * Mini statement rows in the transaction report layout: number, date, customer number, amount,
 * operator transaction id, service and a coloured status. The layout's receipt, complaint and
 * share icons belong to the full report and are hidden here.
 */
public class TrnReportAdapter extends ArrayAdapter<LastRechargeItem> {

    private ArrayList<LastRechargeItem> items;
    private int layoutId;

    public TrnReportAdapter(Context context, int layoutId, ArrayList<LastRechargeItem> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            // The three icons are hidden only when a row is first inflated. Reused rows come back
            // from this adapter already hidden, so the step is not repeated on each bind.
            convertView.findViewById(R.id.cmplnt_image).setVisibility(View.GONE);
            convertView.findViewById(R.id.downloadrecip).setVisibility(View.GONE);
            convertView.findViewById(R.id.txt_share).setVisibility(View.GONE);
        }
        LastRechargeItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.trnNo)).setText(item.getTransactionNo());
        ((TextView) convertView.findViewById(R.id.trndate)).setText(item.getTransactionDate());
        ((TextView) convertView.findViewById(R.id.mobNo)).setText(item.getCustomerNo());
        ((TextView) convertView.findViewById(R.id.trnamount)).setText("Rs : " + item.getAmount());
        ((TextView) convertView.findViewById(R.id.oprid)).setText(item.getOperatorId());
        ((TextView) convertView.findViewById(R.id.txt_oprname)).setText(item.getServiceName());

        TextView statusView = (TextView) convertView.findViewById(R.id.trnstatus);
        statusView.setText(item.getStatus());
        // Success is dark green, Failed red, PENDING blue and any other text black, all compared
        // ignoring case. Each branch sets a colour so that a reused row does not keep its old one.
        if (item.getStatus().equalsIgnoreCase("Success")) {
            statusView.setTextColor(Color.rgb(0, 100, 0));
        } else if (item.getStatus().equalsIgnoreCase("Failed")) {
            statusView.setTextColor(Color.RED);
        } else if (item.getStatus().equalsIgnoreCase("PENDING")) {
            statusView.setTextColor(Color.BLUE);
        } else {
            statusView.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
