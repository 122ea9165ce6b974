/*
 * Shows BankDetail entries in a spinner, building both the closed view and the dropdown rows with
 * one method so they look the same. Rows reuse a recycled view when one is given and always
 * rewrite its text.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.BankDetail;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Spinner adapter for the banks a top-up can be paid into: bank name and, when there is one,
 * account number, in the TextView with id desc.
 */
public class BankListAdapter extends ArrayAdapter<BankDetail> {

    private ArrayList<BankDetail> items;
    private int layoutId;

    public BankListAdapter(Context context, int layoutId, ArrayList<BankDetail> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    private View buildView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        BankDetail bank = items.get(position);
        TextView bankView = (TextView) convertView.findViewById(R.id.desc);
        String accountNo = bank.getAccountNo();
        // A null or empty account number shows the bank name alone; otherwise name and number are
        // joined, so name "B" and account "123" give "B - 123".
        if (accountNo == null || accountNo.isEmpty()) {
            bankView.setText(bank.getBankName());
        } else {
            bankView.setText(bank.getBankName() + " - " + accountNo);
        }
        return convertView;
    }
}
