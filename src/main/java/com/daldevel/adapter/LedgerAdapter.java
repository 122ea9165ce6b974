/*
 * Binds LedgerEntry rows into a RecyclerView with the ledger_custom_row layout, showing
 * particulars, transaction date, credit, debit and balance. onCreateViewHolder inflates a row and
 * LedgerViewHolder looks up its views once. onBindViewHolder fills them in and gives the share
 * view a listener that builds a plain-text summary of the entry and opens the system share
 * chooser. The row count is the size of the list given to the constructor.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.LedgerEntry;
import com.daldevel.R;

import java.util.ArrayList;

public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.LedgerViewHolder> {

	/**
	 * The caller's list; the adapter only reads it, so any later change the caller makes appears
	 * only after the adapter is notified.
	 */
	private ArrayList<LedgerEntry> items;
    /**
     * Used to start the share chooser and to show the toast when starting it throws.
     */
    private Context context;

    public LedgerAdapter(Context context, ArrayList<LedgerEntry> items, Activity activity)
    {
        this.items = items;
        this.context = context;
    }

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(LedgerViewHolder holder, int position) {

		final LedgerEntry item = items.get(position);

		// Particulars containing "Refund" (case-sensitive) are drawn magenta and all others black.
		// The else branch matters because a recycled holder would otherwise keep the colour from
		// its previous item. Null particulars would throw here.
		if( item.getParticulars().contains("Refund"))
		{
            holder.particularsView.setTextColor(Color.MAGENTA);
		}
		else
			holder.particularsView.setTextColor(Color.BLACK);
        holder.particularsView.setText(item.getParticulars());
        holder.trnDateView.setText(item.getTrnDate());
        holder.creditView.setText(item.getCredit());
        holder.debitView.setText(item.getDebit());
        holder.balanceView.setText(item.getBalance());

        holder.shareView.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View arg0) {

                // The position is read when the click happens, not at bind time, so the shared
                // text follows the row's current item after inserts or moves. A row being removed
                // or refreshed has none and shares nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Every field is read at the current adapter position; for example, trnNo 101
                // gives a body that starts with " Trn No: 101" and a newline, followed by the
                // date, credit, debit and balance lines.
                String shareBody = " Trn No: " + items.get(holder.getAdapterPosition()).getTrnNo() + "\n" +
                        " Trn Date: " + items.get(holder.getAdapterPosition()).getTrnDate() + "\n" +
                        " Credit : " + items.get(holder.getAdapterPosition()).getCredit() + "\n" +
                        " Debit : " + items.get(holder.getAdapterPosition()).getDebit() + "\n" +
                        " Balance : " + items.get(holder.getAdapterPosition()).getBalance();

                // ACTION_SEND with text/plain and EXTRA_TEXT lets the chooser list any app that
                // accepts shared text. Any exception from starting it is caught and a short toast
                // is shown instead of crashing.
                try{
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    context.startActivity(Intent.createChooser(sendIntent, "Share With"));

                }
                catch(Exception e){
                    Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }


            }
        });

	}

	@Override
	public LedgerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ledger_custom_row, parent, false);
        return new LedgerViewHolder(view);
	}

    /**
     * Finds the six TextViews once for each inflated row, so binding only sets text, colour and
     * the listener. Each id must exist in ledger_custom_row, or the field is null and binding
     * throws.
     */
    class LedgerViewHolder extends RecyclerView.ViewHolder {

    	private TextView particularsView;
    	private TextView trnDateView;
    	private TextView creditView;
    	private TextView debitView;
        private TextView balanceView;
        private TextView shareView;

    	LedgerViewHolder(View itemView) {
            super(itemView);

            this.particularsView = (TextView) itemView
                    .findViewById(R.id.particulars);
            this.trnDateView = (TextView) itemView
                    .findViewById(R.id.trndate);
            this.creditView = (TextView) itemView
                    .findViewById(R.id.credit);
            this.debitView = (TextView) itemView
                    .findViewById(R.id.debit);
            this.balanceView = (TextView) itemView
                    .findViewById(R.id.bal);
            this.shareView = (TextView) itemView
                    .findViewById(R.id.txt_share);
    	}
	}

}
