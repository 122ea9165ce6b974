/*
 * Binds a list of TransactionInfo items to RecyclerView rows built from a layout id the caller
 * supplies. Each new row's holder looks up its six TextViews once, and each bind copies one item's
 * fields into them. The adapter keeps the caller's list itself rather than a copy, so later
 * changes to that list show only after the adapter is notified.
 */
package com.daldevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.model.TransactionInfo;

import java.util.ArrayList;

/**
 * The member's saved bank accounts: bank, branch, account number and name, IFSC and account
 * type, carried in TransactionInfo (reference = bank, operator = account number, date = account
 * name, amount = account type). SelfBankMaster keeps branch and IFSC in their own fields, while
 * SelfBanklist keeps them in mobile and status, so those two fall back to mobile and status when
 * their own field is not set.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> {

    private Context context;
    private ArrayList<TransactionInfo> items;
    /**
     * Inflated for every row, so the layout must contain all six txt_sb_ ids, or the holder gets
     * null views and binding throws.
     */
    private int layoutId;

    public BankListAdapter(Context context, ArrayList<TransactionInfo> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView attach the row itself, while the parent
        // still supplies the row's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BankViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, int position) {
        TransactionInfo bank = items.get(position);
        holder.bankView.setText(bank.getReference());
        // Only null triggers the fallback: an empty branch name is shown blank instead of being
        // replaced by mobile.
        holder.branchView.setText(bank.getBranchName() != null ? bank.getBranchName() : bank.getMobile());
        holder.accountNoView.setText(bank.getOperator());
        holder.accountNameView.setText(bank.getDate());
        // Same null-only rule as the branch: an empty IFSC stays blank rather than showing status.
        holder.ifscView.setText(bank.getIfsc() != null ? bank.getIfsc() : bank.getStatus());
        holder.accountTypeView.setText(bank.getAmount());
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list simply shows no rows.
        return items.size();
    }

    static class BankViewHolder extends RecyclerView.ViewHolder {

        TextView bankView, branchView, accountNoView, accountNameView, ifscView, accountTypeView;

        BankViewHolder(View itemView) {
            super(itemView);
            bankView = (TextView) itemView.findViewById(R.id.txt_sb_bank);
            branchView = (TextView) itemView.findViewById(R.id.txt_sb_branch);
            accountNoView = (TextView) itemView.findViewById(R.id.txt_sb_acno);
            accountNameView = (TextView) itemView.findViewById(R.id.txt_sb_acname);
            ifscView = (TextView) itemView.findViewById(R.id.txt_sb_ifsc);
            accountTypeView = (TextView) itemView.findViewById(R.id.txt_sb_actype);
        }
    }
}
