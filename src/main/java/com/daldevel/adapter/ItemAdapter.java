/*
 * Shows a list of ItemDetail objects as rows, for example in a spinner, each row showing the
 * item's description. getView and getDropDownView both delegate to buildView, so the selected view
 * and the dropdown rows are built the same way.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ItemDetail;
import com.daldevel.R;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<ItemDetail> {
    /**
     * The list passed to the constructor; buildView reads the row's item from it by position.
     */
    ArrayList<ItemDetail> items;
    /**
     * Row layout given as textViewResourceId; it is inflated for each row and must contain a
     * TextView with id desc.
     */
    int layoutResourceId;

    public ItemAdapter(Context context, int textViewResourceId,
                       ArrayList<ItemDetail> objects) {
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
     * Inflates a new row from layoutResourceId on every call, with parent used only for layout
     * parameters, then sets desc to the description of the item at position. An out-of-range
     * position makes ArrayList.get throw.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(layoutResourceId, parent, false);
        ItemHolder pHolder = new ItemHolder();
        pHolder.itemView = (TextView) v.findViewById(R.id.desc);
        ItemDetail item = items.get(position);
        pHolder.itemView.setText(item.getDescription());

        return v;
    }

    static class ItemHolder {
        TextView itemView;
    }
}
