// Stand-in for the adapter base of TableFixHeaders (com.inqbarna:tablefixheaders), which no
// registry here serves: a table adapter hands out the view of each cell, reusing convertView.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

    /**
     * The library's adapter also declares row, column, size and view-type methods.
     */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);
}
