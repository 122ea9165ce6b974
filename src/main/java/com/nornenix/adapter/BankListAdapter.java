/*
 * Feeds BankInfo entries to the Aadhaar Pay bank field. Each entry's toString text is shown in the
 * desc view of the given row layout and used for filtering.
 */
package com.nornenix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.nornenix.R;
import com.nornenix.model.BankInfo;

import java.util.ArrayList;

/**
 * Suggestions of the Aadhaar Pay bank field: bank names in the row's "desc" text, filtered by what
 * is typed.
 */
public class BankListAdapter extends ArrayAdapter<BankInfo> {

    public BankListAdapter(Context context, int layout, ArrayList<BankInfo> banks) {
        super(context, layout, R.id.desc, banks);
    }
}
