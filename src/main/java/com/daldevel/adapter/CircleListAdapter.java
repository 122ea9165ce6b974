/*
 * Supplies circle names to a list or spinner from the list handed in, and draws the list rows and
 * the drop-down rows the same way through one shared builder.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.beans.CircleItem;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Shows each circle's name in the TextView with id desc, in the list and in a spinner drop-down.
 */
public class CircleListAdapter extends ArrayAdapter<CircleItem> {

    /**
     * The same list object passed to super; getItem, getCount and buildView read it directly, so
     * it must be changed in place for the adapter to see changes.
     */
    private ArrayList<CircleItem> items;
    private int layoutId;

    public CircleListAdapter(Context context, int layoutId, ArrayList<CircleItem> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public CircleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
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
     * Reuses a recycled row when one is given and otherwise inflates layoutId without attaching it
     * to the parent; the layout must contain a TextView with id desc, or the cast and setText
     * fail.
     */
    private View buildView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.desc);
        nameView.setText(items.get(position).getCircleName());
        return convertView;
    }
}
