/*
 * Binds MemberItem rows into RecyclerView rows from the given layout, showing firm, name, code,
 * mobile and balance. The position passed to the constructor as text marks one row with a
 * highlight color. A tap packs the member's details into an Intent for Addamotoutstanding with
 * pagetype "addoutstanding", starts it and finishes the hosting activity, so the context must be
 * an Activity.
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

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.MemberItem;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * Lists members for adding an outstanding amount. The row at the given position (the member the
 * user came back from) is highlighted. Tapping a row opens Addamotoutstanding for that member and
 * closes this list.
 */
public class AddOutstandingMemberAdapter extends RecyclerView.Adapter<AddOutstandingMemberAdapter.MemberViewHolder> {

    private Context context;
    private ArrayList<MemberItem> items;
    private int layoutId;
    /**
     * Parsed once from the string, which must be a whole number; a value outside 0..size-1, such
     * as "-1", leaves every row unhighlighted.
     */
    private int selectedPosition;

    public AddOutstandingMemberAdapter(Context context, ArrayList<MemberItem> items, int layoutId, String position) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.selectedPosition = Integer.parseInt(position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, int position) {
        // Declared final so the click listener below can capture the member bound at this
        // position.
        final MemberItem member = items.get(position);
        holder.firmView.setText(member.getFirmName());
        holder.nameView.setText(member.getMemberName());
        holder.codeView.setText(member.getMemberCode());
        holder.mobileView.setText(member.getMobileNo());
        holder.balanceView.setText(member.getBalance());
        // Both branches set a color because RecyclerView reuses row views; without the transparent
        // case, a recycled row would keep the highlight of the row it last showed.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFF3CD") : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Addamotoutstanding.class);
                i.putExtra("membername", member.getMemberName());
                i.putExtra("membercode", member.getMemberCode());
                i.putExtra("memberfname", member.getFirmName());
                i.putExtra("memberdiscount", member.getDiscount());
                i.putExtra("membermob", member.getMobileNo());
                // Addamotoutstanding sends this extra as TMID, the id of the member the
                // outstanding is added for.
                i.putExtra("memberbalance", member.getMemberId());
                i.putExtra("pagetype", "addoutstanding");
                // Starting the page, setting the right-to-left slide and finishing the list happen
                // in this order: the slide must follow startActivity to apply, and finishing
                // removes this list from the back stack.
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

    static class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView firmView, nameView, codeView, mobileView, balanceView;

        MemberViewHolder(View itemView) {
            super(itemView);
            firmView = (TextView) itemView.findViewById(R.id.txt_firmname);
            nameView = (TextView) itemView.findViewById(R.id.txt_membername);
            codeView = (TextView) itemView.findViewById(R.id.txt_membercode);
            mobileView = (TextView) itemView.findViewById(R.id.txt_mobileno);
            balanceView = (TextView) itemView.findViewById(R.id.txt_balance);
        }
    }
}
