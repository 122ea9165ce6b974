/*
 * Feeds BankItem entries to an auto-complete field. Each entry's toString text is shown in the
 * desc view of the given row layout and used by ArrayAdapter's filter.
 */
package com.nornenix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.nornenix.R;
import com.nornenix.model.BankItem;

import java.util.ArrayList;

/**
 * Suggestions of the AEPS bank field: bank names in the row's "desc" text, filtered by what is typed.
 */
public class BankAdapter extends ArrayAdapter<BankItem> {

    public BankAdapter(Context context, int layout, ArrayList<BankItem> banks) {
        super(context, layout, R.id.desc, banks);
    }
}
