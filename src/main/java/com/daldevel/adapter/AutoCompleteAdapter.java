/*
 * Filters FirmItems for an AutoCompleteTextView. The filter searches a copy of the full list taken
 * at construction and publishes its matches as the adapter's current list, which getCount, getItem
 * and getView read. Rows show the firm name with the mobile number in brackets. The filter is made
 * on first request and then reused.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvalia.model.FirmItem;
import com.daldevel.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggests members for an AutoCompleteTextView. The filter keeps members whose firm name, mobile
 * number or member code contains the typed text, ignoring case; a chosen suggestion puts the firm
 * name into the field. getItem and getCount read the filtered list.
 */
public class AutoCompleteAdapter extends ArrayAdapter<FirmItem> {

    private int layoutId;
    /**
     * Copied once so every search starts from all members, not from the last search's matches.
     */
    private final ArrayList<FirmItem> allItems;
    private ArrayList<FirmItem> items;
    private FirmFilter filter;

    public AutoCompleteAdapter(Context context, int layoutId, ArrayList<FirmItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.allItems = new ArrayList<>(items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FirmItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        FirmItem item = items.get(position);
        TextView firmView = (TextView) convertView.findViewById(R.id.txt_firm);
        firmView.setText(item.getFirmName() + " (" + item.getMobile() + ")");
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FirmFilter();
        }
        return filter;
    }

    private class FirmFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<FirmItem> found = new ArrayList<>();
            // An empty or null text brings back every member, for example after the field is
            // cleared.
            if (constraint == null || constraint.length() == 0) {
                found.addAll(allItems);
            } else {
                // Both sides are lower-cased with the default locale and the typed text is
                // trimmed, so " ABC " matches a firm named "Abc Traders" and "98" matches any
                // mobile number containing 98; null fields never match.
                String text = constraint.toString().toLowerCase(Locale.getDefault()).trim();
                for (FirmItem item : allItems) {
                    if (contains(item.getFirmName(), text) || contains(item.getMobile(), text)
                            || contains(item.getMemberCode(), text)) {
                        found.add(item);
                    }
                }
            }
            results.values = found;
            results.count = found.size();
            return results;
        }

        private boolean contains(String value, String text) {
            return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so items is replaced only on the UI thread.
            items = (ArrayList<FirmItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no matches, items is an empty list and getCount returns 0.
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The field receives only the firm name, not the "(mobile)" part that the row shows.
            return ((FirmItem) resultValue).getFirmName();
        }
    }
}
