/*
 * A plain ArrayAdapter of strings. The caller chooses both the row layout and the text view in it
 * that receives each string.
 */
package com.nornenix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner rows of the AEPS screens: each string in the given text view of the row layout.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context, int layout, int textViewId, ArrayList<String> items) {
        super(context, layout, textViewId, items);
    }
}
