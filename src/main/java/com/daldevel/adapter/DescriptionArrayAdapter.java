/*
 * Shows description items in a spinner-style list. Both the closed view and the drop-down rows
 * come from createView, which inflates the given layout and sets its desc TextView to the item's
 * description.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.beans.DescriptionItem;
import com.daldevel.R;

import java.util.ArrayList;

public class DescriptionArrayAdapter extends ArrayAdapter<DescriptionItem> {

    int layoutRes;
    ArrayList<DescriptionItem> items;

    public DescriptionArrayAdapter(Context ctx, int resource, ArrayList<DescriptionItem> objects) {
        super(ctx, resource, objects);
        this.layoutRes = resource;
        this.items = objects;
    }

    /**
     * The convertView passed in is overwritten, so every call inflates a fresh row; the holder is
     * local and never stored in a tag.
     */
    public View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutRes, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.desc = convertView.findViewById(R.id.desc);
        // Reads from items, the list passed to the constructor.
        DescriptionItem sp = items.get(position);

        holder.desc.setText(sp.getDescription());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    static class ViewHolder {
        TextView desc;
    }

}
