/*
 * Shows OperatorItem entries in a Spinner by service name. The closed spinner and its drop-down
 * list both go through buildView, so they share one row layout.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.OperatorItem;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each service's name in the TextView with id desc.
 */
public class ServiceSpinnerAdapter extends ArrayAdapter<OperatorItem> {

    /**
     * This is the same list given to ArrayAdapter, whose count decides which positions are asked
     * for.
     */
    private ArrayList<OperatorItem> items;
    private int layoutId;

    public ServiceSpinnerAdapter(Context context, int layoutId, ArrayList<OperatorItem> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Inflates only when no row is offered for reuse, then always rewrites the desc text, so a
     * reused row shows the item at position and not its old one.
     */
    private View buildView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.desc)).setText(items.get(position).getServiceName());
        return convertView;
    }
}
