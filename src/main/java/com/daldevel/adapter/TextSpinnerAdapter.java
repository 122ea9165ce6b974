/*
 * Feeds a Spinner of options, showing either each option's name or its description in a single
 * TextView. The boolean fixed at construction picks which one, and the closed view and the
 * dropdown rows are both built by createView.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.OptionItem;
import com.daldevel.R;

import java.util.ArrayList;

//this adapter class extends the ArrayAdapter
public class TextSpinnerAdapter extends ArrayAdapter<OptionItem> {

    /**
     * Kept separately from the ArrayAdapter's copy so that createView can index it directly.
     */
    ArrayList<OptionItem> items;
    int layoutId;
    /**
     * Set once in the constructor; true shows getDescription, false shows getName, for every row.
     */
    boolean showDescription;

    public TextSpinnerAdapter(Context context, int layoutId, ArrayList<OptionItem> items, boolean showDesc) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
        this.showDescription = showDesc;
    }

    public View createView(int position, View convertView, ViewGroup parent) {
        //inflate/create a view from layout xml
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(layoutId, parent, false);

        //create the holder
        OptionAdapter.OptionHolder holder = new OptionAdapter.OptionHolder();
        holder.optionView = (TextView) row.findViewById(R.id.desc);
        OptionItem option = items.get(position);
        // Example: an option named "A" with description "Alpha" shows "Alpha" when showDescription
        // is true and "A" otherwise.
        holder.optionView.setText(showDescription ? option.getDescription() : option.getName());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The dropdown and the closed spinner share one builder, so both show the same text.
        return createView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

}
