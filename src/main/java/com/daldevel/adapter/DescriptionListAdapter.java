/*
 * Lists transactions by reference and narrows them with a filter. The adapter shows only items,
 * which starts empty. The filter from getFilter reads originalItems, matches references by prefix
 * and publishes its matches into items, so nothing appears until a filter has run. getItem and
 * getCount are overridden to follow items instead of the base adapter's list.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.daldevel.R;
import com.daldevel.model.TransactionInfo;

import java.util.ArrayList;

public class DescriptionListAdapter extends ArrayAdapter<TransactionInfo> {

    private Context context;
    private ArrayList<TransactionInfo> items;
    /**
     * Holds the caller's list itself, not a copy; each filter reads it as its source.
     */
    private final ArrayList<TransactionInfo> originalItems;
    private int layoutRes;

    public DescriptionListAdapter(Context ctx, int resource, ArrayList<TransactionInfo> objects) {
        super(ctx, resource, objects);
        this.layoutRes = resource;
        this.context = ctx;
        // Starts empty, so getCount is 0 until the first filter result is published.
        this.items = new ArrayList<>();
        this.originalItems = objects;
    }

    @Override
    public TransactionInfo getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call, and each one reads the current originalItems.
        return new DescriptionFilter(this, this.originalItems);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any failure in binding is printed and the row is returned as it is, possibly with stale
        // text.
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            }
            TransactionInfo transactionInfo = this.items.get(position);
            TextView descTextView = (TextView) convertView.findViewById(R.id.desc);
            descTextView.setText(transactionInfo.getReference());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class DescriptionFilter extends Filter {

        DescriptionListAdapter adapter;
        ArrayList<TransactionInfo> sourceItems;
        ArrayList<TransactionInfo> filteredItems;

        public DescriptionFilter(DescriptionListAdapter adapter, ArrayList<TransactionInfo> items) {
            super();
            this.adapter = adapter;
            this.sourceItems = items;
            this.filteredItems = new ArrayList<TransactionInfo>(items);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            this.filteredItems = new ArrayList<TransactionInfo>();
            final Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null or empty constraint restores every source item.
            if (constraint == null || constraint.length() == 0) {
                this.filteredItems.addAll(this.sourceItems);
            } else {

                // The constraint is upper-cased and trimmed, but references are only upper-cased.
                // So " ab " matches "ABC" and "abd", while a reference " ab" with a leading space
                // does not match "ab".
                String prefixString = constraint.toString().toUpperCase().trim();

                for (TransactionInfo info : this.sourceItems) {
                    final String filterableString = info.getReference().toUpperCase();
                    if (filterableString.startsWith(prefixString)) {
                        this.filteredItems.add(info);
                    }
                }


            }
            // Each run fills a new filteredItems, so a later run never changes the list that
            // publishResults is copying into items.
            filterResults.values = this.filteredItems;
            filterResults.count = this.filteredItems.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items is cleared first, so a result with no matches leaves the list empty; the
            // adapter is notified either way.
            this.adapter.items.clear();
            if (results != null && results.count > 0) {
                // The cast holds because performFiltering always stores an ArrayList of
                // TransactionInfo.
                this.adapter.items.addAll((ArrayList<TransactionInfo>) results.values);
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
