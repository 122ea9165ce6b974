/*
 * Shows a list of OptionDetail objects as rows, for example in a spinner, each row showing the
 * option's name. getView and getDropDownView both call buildView, so the selected view and the
 * dropdown rows look the same.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.OptionDetail;
import com.daldevel.R;

import java.util.ArrayList;

public class OptionAdapter extends ArrayAdapter<OptionDetail> {
    /**
     * The list passed to the constructor; buildView reads the row's option from it by position.
     */
    ArrayList<OptionDetail> items;
    /**
     * Row layout given as textViewResourceId; it is inflated for each row and must contain a
     * TextView with id desc.
     */
    int layoutResourceId;

    public OptionAdapter(Context context, int textViewResourceId,
                         ArrayList<OptionDetail> objects) {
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
     * parameters, then sets desc to the name of the option at position. An out-of-range position
     * makes ArrayList.get throw.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(layoutResourceId, parent, false);
        OptionHolder optionHolder = new OptionHolder();
        optionHolder.optionView = (TextView) v.findViewById(R.id.desc);
        OptionDetail option = items.get(position);
        optionHolder.optionView.setText(option.getName());

        return v;
    }

    static class OptionHolder {
        TextView optionView;
    }
}
