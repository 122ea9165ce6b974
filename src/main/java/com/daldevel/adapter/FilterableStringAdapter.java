/*
 * Shows strings and narrows them to those containing the typed text. getItem and getCount read
 * items, which starts as the caller's list and is replaced by each published filter result.
 * originalItems is a copy taken at construction, and every filter run searches it. A single
 * ListFilter is created on first request and reused.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

public class FilterableStringAdapter extends ArrayAdapter<String> implements Filterable {

    private ArrayList<String> originalItems;
    private ArrayList<String> items;
    private ListFilter filter;

    public FilterableStringAdapter(Context context, int resource, int textViewResId, ArrayList<String> objects) {
        super(context, resource, textViewResId, objects);
        this.items = objects;
        // Because of this copy, filtering always works from the strings as they were at
        // construction; later edits to the caller's list are not searched.
        this.originalItems = new ArrayList<>(objects);
    }

    @Override
    public String getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {

        if (this.filter == null) {
            this.filter = new ListFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base ArrayAdapter builds the row, using the textViewResId given to the constructor.
        return super.getView(position, convertView, parent);
    }

    private class ListFilter extends Filter {

        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (originalItems == null) {
                synchronized (this.lock) {
                    originalItems = new ArrayList<String>(items);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                // No filter implemented we return all the list
                synchronized (this.lock) {
                    // The full list is copied so that items, which publishResults replaces with
                    // this value, never becomes originalItems itself.
                    ArrayList<String> list = new ArrayList<String>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // We perform filtering operation
                String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                ArrayList<String> allitems = originalItems;
                int count = allitems.size();

                ArrayList<String> newItems = new ArrayList<String>(count);
                for (int index = 0; index < count; index++) {
                    String pc = allitems.get(index);
                    String filterableString = pc.toLowerCase(Locale.getDefault());
                    if (filterableString.contains(prefixString)) {
                        newItems.add(pc);
                    }
                }
                results.values = newItems;
                results.count = newItems.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            //noinspection unchecked
            if(results.values != null){
                // items now points to the result list; the caller's list and originalItems are
                // left as they are.
                items = (ArrayList<String>) results.values;
            } else {
                items = new ArrayList<>();
            }


            // A result with no matches leaves items empty and calls notifyDataSetInvalidated
            // instead of notifyDataSetChanged.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
