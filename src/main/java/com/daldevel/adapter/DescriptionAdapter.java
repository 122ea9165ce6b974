/*
 * Shows a list of DropdownItem objects as rows, for example in a spinner, with each row showing
 * the item's description. Both the closed view and every dropdown row come from buildView, so the
 * two look the same.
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

public class DescriptionAdapter extends ArrayAdapter<DropdownItem> {
    /**
     * The list passed to the constructor; buildView reads the row's item from it by position.
     */
    ArrayList<DropdownItem> items;
    /**
     * Row layout given as textViewResourceId; it is inflated for every row and must contain a
     * TextView with id desc.
     */
    int layoutResourceId;

    public DescriptionAdapter(Context context, int textViewResourceId,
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
     * Inflates a new row from layoutResourceId on each call, passing parent only for layout
     * parameters (attachToRoot false), then puts the description of the item at position into
     * desc. A position outside the list makes ArrayList.get throw.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(layoutResourceId, parent, false);
        DescriptionHolder pHolder = new DescriptionHolder();
        pHolder.descriptionView = (TextView) v.findViewById(R.id.desc);
        DropdownItem item = items.get(position);
        pHolder.descriptionView.setText(item.getDescription());

        return v;
    }

    static class DescriptionHolder {
        TextView descriptionView;
    }
}
