/*
 * Shows each AmountOption's name and value beside a CheckBox and keeps the tick states in a
 * boolean array parallel to the list, so ticks survive row recycling. Binding restores a row's
 * tick and installs a fresh listener, and each change recomputes the ticked values from the array.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.interfaces.AmountSelectionListener;
import com.norvalia.model.AmountOption;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Lists the optional bill amounts with a tick box each. Every tick or untick hands the values of
 * all ticked rows, in list order, to the context, which must implement AmountSelectionListener.
 */
public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.AmountViewHolder> {

    private Context context;
    private ArrayList<AmountOption> items;
    private int layoutId;
    /**
     * Holds one slot per item and is sized when the adapter is made; the list must not grow
     * afterwards, or a new row's index would fall outside the array.
     */
    private boolean[] checked;

    public AmountAdapter(Context context, ArrayList<AmountOption> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.checked = new boolean[items.size()];
    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AmountViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AmountViewHolder holder, int position) {
        AmountOption item = items.get(position);
        holder.nameView.setText(item.getAmountName());
        holder.valueView.setText(item.getAmountValue());

        // The old listener is removed first, so restoring a recycled row's tick does not report.
        holder.amountCheck.setOnCheckedChangeListener(null);
        holder.amountCheck.setChecked(checked[position]);
        holder.amountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getAdapterPosition gives the row's current position at tap time, rather than the
                // position captured when the row was bound.
                checked[holder.getAdapterPosition()] = isChecked;
                // A new list each time: the listener keeps it and may clear it later.
                ArrayList<String> selected = new ArrayList<>();
                // Values rather than names are collected, in list order. With values "100", "50"
                // and "20" and rows 0 and 2 ticked, the listener gets ["100", "20"]; unticking row
                // 0 then sends ["20"], and unticking every row sends an empty list.
                for (int i = 0; i < items.size(); i++) {
                    if (checked[i]) {
                        selected.add(items.get(i).getAmountValue());
                    }
                }
                ((AmountSelectionListener) context).onAmountSelected(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AmountViewHolder extends RecyclerView.ViewHolder {

        CheckBox amountCheck;
        TextView nameView;
        TextView valueView;

        AmountViewHolder(View itemView) {
            super(itemView);
            amountCheck = (CheckBox) itemView.findViewById(R.id.chk_amount);
            nameView = (TextView) itemView.findViewById(R.id.txt_amount_name);
            valueView = (TextView) itemView.findViewById(R.id.txt_amount_value);
        }
    }
}
