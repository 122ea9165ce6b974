/*
 * Shows a list of DropdownItem objects as rows, for example in a spinner, with each row showing
 * the item's label rather than its description. getView and getDropDownView both delegate to
 * buildView, so the selected view and the dropdown rows match.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.DropdownItem;
import com.daldevel.R;

import java.util.ArrayList;

public class LabelAdapter extends ArrayAdapter<DropdownItem> {
    /**
     * The list passed to the constructor; buildView reads the row's item from it by position.
     */
    ArrayList<DropdownItem> items;
    /**
     * Row layout given as textViewResourceId; it is inflated for each row and must contain a
     * TextView with id desc.
     */
    int layoutResourceId;

    public LabelAdapter(Context context, int textViewResourceId,
                        ArrayList<DropdownItem> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.layoutResourceId = textViewResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Inflates a new row from layoutResourceId on every call, using parent only for layout
     * parameters, then sets desc to the label of the item at position. A position outside the list
     * makes ArrayList.get throw.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(layoutResourceId, parent, false);
        LabelHolder labelHolder = new LabelHolder();
        labelHolder.labelView = (TextView) v.findViewById(R.id.desc);
        DropdownItem item = items.get(position);
        labelHolder.labelView.setText(item.getLabel());

        return v;
    }

    static class LabelHolder {
        TextView labelView;
    }
}
