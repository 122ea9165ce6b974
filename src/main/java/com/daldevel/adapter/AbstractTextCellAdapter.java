/*
 * Supplies table cells that each show one string. A subclass names the layout and the text for
 * each row and column. getView inflates that layout only when no recycled view is given, then
 * writes the text into it.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public abstract class AbstractTextCellAdapter extends BaseTableAdapter {

    private final LayoutInflater inflater;

    public AbstractTextCellAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public abstract String getCellText(int row, int column);

    public abstract int getLayoutId(int row, int column);

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(getLayoutId(row, column), parent, false);
        } else {
            view = convertView;
        }

        setCellText(view, getCellText(row, column));

        return view;
    }

    private void setCellText(View view, String text) {
        // The layout from getLayoutId must hold a TextView with the id android.R.id.text1, or
        // setText is called on null.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(text);
    }

}
