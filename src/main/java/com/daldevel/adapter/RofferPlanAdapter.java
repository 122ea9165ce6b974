/*
 * Shows R-offer plans from the list handed in and turns a tap on a plan into a call to the
 * context's onResult with that plan's amount. The context must implement ResponseListener, because
 * the click handler casts it.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.beans.PlanItem;
import com.daldevel.R;
import com.daldevel.ResponseListener;

import java.util.ArrayList;

/**
 * Lists R-offer plans, amount and description. Tapping a row hands the plan's amount to the
 * context, which must implement ResponseListener (Prepaid puts it into its amount field and closes
 * the plan dialog).
 */
public class RofferPlanAdapter extends ArrayAdapter<PlanItem> {

    private Context context;
    private ArrayList<PlanItem> items;
    /**
     * Row layout; it must contain txt_plan_amount and txt_plan_desc.
     */
    private int layoutId;

    public RofferPlanAdapter(Context context, int layoutId, ArrayList<PlanItem> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // Final so that the click listener keeps the plan bound to this row.
        final PlanItem plan = items.get(position);
        TextView amountView = (TextView) convertView.findViewById(R.id.txt_plan_amount);
        TextView descriptionView = (TextView) convertView.findViewById(R.id.txt_plan_desc);
        amountView.setText(plan.getAmount());
        descriptionView.setText(plan.getDescription());

        // Set on every call, so a recycled row always reports the plan it now shows rather than
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResponseListener) context).onResult(plan.getAmount());
            }
        });
        return convertView;
    }
}
