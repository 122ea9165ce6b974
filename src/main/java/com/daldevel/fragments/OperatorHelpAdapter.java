/*
 * Lists the operators of one service type in a RecyclerView. Each row shows the operator name, its
 * customer care number and an icon looked up by name. A tap opens the dialer with the number of
 * the row tapped.
 */
package com.daldevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.OperatorItem;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Lists the operators of one service type with their customer care number. The icon is the
 * drawable named service type + operator id (for example "pr5"), else the placeholder. Tapping a
 * row opens the dialer with that operator's number.
 */
public class OperatorHelpAdapter extends RecyclerView.Adapter<OperatorHelpAdapter.HelpViewHolder> {

    private Context context;
    private int layoutId;
    private ArrayList<OperatorItem> items;
    /**
     * Prefix of the icon's drawable name; it is combined with each operator id in
     * onBindViewHolder.
     */
    private String serviceType;

    public OperatorHelpAdapter(Context context, int layoutId, ArrayList<OperatorItem> items, String serviceType) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.serviceType = serviceType;
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new HelpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int position) {
        OperatorItem item = items.get(position);
        holder.operatorView.setText(item.getServiceName());
        holder.careView.setText(item.getCustomerCare());

        // Builds the name from serviceType plus operator id: service type "pr" and operator id 5
        // give "pr5". getIdentifier returns 0 when no drawable has that name.
        int iconId = context.getResources().getIdentifier(serviceType + item.getOperatorId(), "drawable", context.getPackageName());
        // A result of 0 falls back to the placeholder image, so an operator without its own icon
        // still shows one.
        holder.iconView.setImageResource(iconId != 0 ? iconId : R.drawable.imagenotavailable);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                // Reads the number at the holder's current position, so a moved row dials its own
                // operator.
                dial.setData(Uri.parse("tel:" + items.get(holder.getAdapterPosition()).getCustomerCare()));
                context.startActivity(dial);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the icon, operator name and care number views of one row.
     */
    static class HelpViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView operatorView;
        TextView careView;

        HelpViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_operator);
            operatorView = (TextView) itemView.findViewById(R.id.txt_operator);
            careView = (TextView) itemView.findViewById(R.id.txt_customercare);
        }
    }
}
