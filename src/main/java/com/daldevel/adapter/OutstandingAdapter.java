/*
 * Lists SaleReportItem rows in a RecyclerView with the moutstanding_custom_layout row, showing
 * firm, received, refill, debit, outstanding, member code, main and DMR balances, mobile number
 * and other sale. onBindViewHolder fills each holder and wires its top-up button to open
 * VoucherEntry for that member and then finish the current screen. Whether the other-sale row is
 * made visible depends on the static BaseActivity.otherSaleFlag, read at each bind.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.SaleReportItem;
import com.daldevel.BaseActivity;
import com.daldevel.R;
import com.daldevel.VoucherEntry;

import java.util.ArrayList;

public class OutstandingAdapter extends RecyclerView.Adapter<OutstandingAdapter.OutstandingViewHolder>  {

    Context context;
    /**
     * Both constructors replace this empty list with the caller's list, so getItemCount reports
     * the caller's size.
     */
    ArrayList<SaleReportItem> items = new ArrayList<SaleReportItem>();

    /**
     * The context must be an Activity, because the top-up click casts it to Activity to set the
     * transition and to finish it.
     */
    public OutstandingAdapter(Context context, int resourceId,
                              ArrayList<SaleReportItem> items) {
        new BaseActivity();
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the same state as the three-argument form: only context and items are stored.
     */
    public OutstandingAdapter(Context context, int resourceId, ArrayList<SaleReportItem> items, String selectedPosition) {
        new BaseActivity();
        this.context = context;
        this.items = items;

    }


    @Override
    public OutstandingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.moutstanding_custom_layout, parent, false);
        return new OutstandingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutstandingViewHolder holder, int position) {

        // Captured as final so the button listener below acts on the member bound here.
        final SaleReportItem item = items.get(position);

        holder.firmView.setText(item.getFirmName());
        holder.receivedView.setText(item.getReceived());
        holder.refillView.setText(item.getRefill());
        holder.debitView.setText(item.getDebit());
        holder.outstandingView.setText(item.getOutstanding());
        holder.mcodeView.setText(item.getMemberCode());
        holder.mainBalView.setText(item.getMainBalance());
        holder.dmrBalView.setText(item.getDmrBalance());
        holder.mobileView.setText(item.getMobileNo());
        holder.otherSaleView.setText(item.getOtherSale());
        // the other sale row is only shown when the flag is 2
        if(BaseActivity.otherSaleFlag == 2)
        {
            // For any other flag value this bind does not touch the row's visibility, so it stays
            // as it already was, whether from the layout or from an earlier bind.
            holder.otherSaleRow.setVisibility(View.VISIBLE);
        }
        // The item is captured at bind time. The click sends that member's code, id (as
        // membername), firm name and mobile number to VoucherEntry, with pagetype "moutstanding".
        holder.topupButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View arg0) {

                Intent i = new Intent(context, VoucherEntry.class);
                i.putExtra("membercode", item.getMemberCode());
                i.putExtra("membername", item.getMemberId());
                i.putExtra("memberfname", item.getFirmName());
                i.putExtra("membermob", item.getMobileNo());
                i.putExtra("pagetype", "moutstanding");
                // The cast throws ClassCastException if context is not an Activity. The slide
                // animations are set right after startActivity so they apply to this switch, and
                // finish removes this screen, so Back does not return to the list.
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ((Activity) context).finish();


            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds all views once for each inflated row. otherSaleRow is the TableRow that the flag check
     * makes visible. Each id must exist in moutstanding_custom_layout, or binding throws on a null
     * field.
     */
    public class OutstandingViewHolder extends RecyclerView.ViewHolder {

        TextView firmView, receivedView, refillView, debitView, mcodeView, outstandingView, dmrBalView, mainBalView, mobileView, otherSaleView;
        Button topupButton;
        TableRow otherSaleRow;


        public OutstandingViewHolder(View itemView) {
            super(itemView);

            firmView = (TextView) itemView.findViewById(R.id.firm);
            receivedView = (TextView) itemView.findViewById(R.id.receivedValue);
            refillView = (TextView) itemView.findViewById(R.id.refillValue);
            debitView = (TextView) itemView.findViewById(R.id.debitvalue);
            mcodeView = (TextView) itemView.findViewById(R.id.mcode);
            outstandingView = (TextView) itemView.findViewById(R.id.outstandingValue);
            dmrBalView = (TextView) itemView.findViewById(R.id.txt_dmrbal);
            mainBalView = (TextView) itemView.findViewById(R.id.txt_mainbal);
            topupButton = (Button) itemView.findViewById(R.id.topuptrans);
            mobileView = (TextView) itemView.findViewById(R.id.txt_mobileno);
            otherSaleView = (TextView) itemView.findViewById(R.id.txt_othersale);
            otherSaleRow = (TableRow) itemView.findViewById(R.id.tb_othersale);

        }
    }

}
