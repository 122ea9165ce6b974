/*
 * Turns the drawer's DrawerItem list into menu rows, inflating the given row layout only when no
 * row is offered for reuse and filling its icon and title on every call.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.DrawerItem;

import java.util.ArrayList;

/**
 * Drawer menu rows: the item's icon and title. BasePage reads the title back from the row's
 * TextView with id title to decide what a tap does.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * This is the same list object handed to ArrayAdapter, so getCount and getView index the same
     * rows.
     */
    private ArrayList<DrawerItem> items;
    private int layoutId;

    public DrawerAdapter(Context context, int layoutId, ArrayList<DrawerItem> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused by the list, so both fields are set below on every call and a recycled
        // row never keeps a previous item's icon or title.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        DrawerItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
