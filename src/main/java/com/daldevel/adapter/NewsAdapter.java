/*
 * Backs a list of plain news strings, letting ArrayAdapter put each string into the row's txt_news
 * TextView.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.daldevel.R;

import java.util.ArrayList;

/**
 * Shows one news text per row, in the TextView with id txt_news of the given layout.
 */
public class NewsAdapter extends ArrayAdapter<String> {

    public NewsAdapter(Activity activity, int layoutId, ArrayList<String> items) {
        super(activity, layoutId, R.id.txt_news, items);
    }
}
