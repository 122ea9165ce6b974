/*
 * Lists MemberItem rows in a RecyclerView with a caller-chosen layout, showing firm, code, name,
 * mobile, discount and balance, and the DMR balance when the session has two wallets. pageType,
 * fixed in the constructor, sets how rows react: "topuptransfer" hides the checkbox and top-up
 * button and makes the whole row clickable, and "lowebal" shows the top-up button and makes only
 * it clickable. Either click opens TopupTransfer with the member's details and finishes the
 * current activity. Any other page type adds no listener.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.MemberItem;
import com.norvalia.model.SessionInfo;
import com.daldevel.R;
import com.daldevel.TopupTransfer;

import java.util.List;

public class TopupMemberAdapter extends RecyclerView.Adapter<TopupMemberAdapter.TopupMemberViewHolder>  {

    private Context context;

    /**
     * The caller's list; the adapter only reads it, so changes appear only after the adapter is
     * notified.
     */
    private List<MemberItem> items;
    private int layoutResId;
    /**
     * Compared with equals at every bind, so it must not be null; only the exact lowercase strings
     * "topuptransfer" and "lowebal" turn on a click path.
     */
    String pageType;

    /**
     * The context must be an Activity, because both click paths cast it to Activity to set the
     * transition and to finish it.
     */
    public TopupMemberAdapter(Context context, List<MemberItem> items, int rowLayout, String pagetype)
    {
        this.items = items;
        this.context = context;
        this.layoutResId = rowLayout;
        this.pageType = pagetype;
    }

    /**
     * Stores the same state as the four-argument form; nothing more is kept.
     */
    public TopupMemberAdapter(Context context, List<MemberItem> items, int rowLayout, String pagetype, String selectedPosition)
    {
        this.items = items;
        this.context = context;
        this.layoutResId = rowLayout;
        this.pageType = pagetype;
    }


    @Override
    public TopupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new TopupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TopupMemberViewHolder holder, int position) {

        // Captured as final so the click listeners below send this member's details.
        final MemberItem member = items.get(holder.getAdapterPosition());
        holder.firmNameView.setText(member.getFirmName());
        holder.memberCodeView.setText(member.getMemberCode());
        holder.memberNameView.setText(member.getMemberName());
        holder.mobileView.setText(member.getMobileNo());
        holder.discountView.setText(member.getDiscount());
        holder.balanceView.setText(member.getBalance());
        // the DMR balance is only filled when the wallet count is 2
        if(SessionInfo.getWalletCount() == 2)
        {
            // With any other wallet count this bind does not set the DMR view, so it keeps
            // whatever text it already had.
            holder.dmrBalView.setText(member.getDmrBalance());
        }
        if(pageType.equals("topuptransfer")) {
            // The checkbox is hidden but still read: the row click below sends its isChecked state
            // as ischeck.
            holder.voucherCheckBox.setVisibility(View.GONE);
            holder.topupButton.setVisibility(View.GONE);
        }
        if(pageType.equals("topuptransfer")) {
            // The whole row is the click target in this mode, since the button was hidden just
            // above.
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View arg0) {

                    Intent i = new Intent(context, TopupTransfer.class);
                    i.putExtra("membercode", member.getMemberCode());
                    i.putExtra("membername", member.getMemberName());
                    i.putExtra("memberfname", member.getFirmName());
                    i.putExtra("membermob", member.getMobileNo());
                    i.putExtra("memberdiscount", member.getDiscount());
                    i.putExtra("memberbalance", member.getBalance());
                    // Read when the click happens, so it is the row's current adapter position; it
                    // is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    i.putExtra("selectedposition", holder.getAdapterPosition());
                    // Sent as the string "true" or "false", not as a boolean, so the receiver must
                    // compare strings.
                    i.putExtra("ischeck", holder.voucherCheckBox.isChecked()?"true":"false");
                    i.putExtra("pagetype", "topuptransfer");
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();


                }
            });
        }
        else if(pageType.equals("lowebal"))
        {
            // Made visible here because the layout may hide it. pageType never changes for one
            // adapter, so a recycled holder never carries a listener from the other mode.
            holder.topupButton.setVisibility(View.VISIBLE);
            holder.topupButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View arg0) {

                    Intent i = new Intent(context, TopupTransfer.class);
                    i.putExtra("membercode", member.getMemberCode());
                    i.putExtra("membername", member.getMemberName());
                    i.putExtra("memberfname", member.getFirmName());
                    i.putExtra("membermob", member.getMobileNo());
                    i.putExtra("memberdiscount", member.getDiscount());
                    i.putExtra("memberbalance", member.getBalance());
                    // The same click-time adapter position as in the topuptransfer path, so it can
                    // also be -1 for a row being removed.
                    i.putExtra("selectedposition", holder.getAdapterPosition());
                    i.putExtra("pagetype", "lowebal");
                    i.putExtra("ischeck", holder.voucherCheckBox.isChecked()?"true":"false");
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    static class TopupMemberViewHolder extends RecyclerView.ViewHolder {
        TextView firmNameView;
        TextView memberNameView;
        TextView discountView;
        TextView balanceView;
        TextView mobileView;
        TextView dmrBalView;
        TextView memberCodeView;
        Button topupButton;
        CheckBox voucherCheckBox;

        /**
         * Finds each view once for each inflated row. Every id must exist in the layout given as
         * rowLayout, or binding throws on a null field.
         */
        TopupMemberViewHolder(View itemView) {
            super(itemView);

            this.firmNameView = (TextView) itemView
                    .findViewById(R.id.firmname);
            this.memberNameView = (TextView) itemView
                    .findViewById(R.id.membername);
            this.memberCodeView = (TextView) itemView
                    .findViewById(R.id.membercode);
            this.mobileView = (TextView) itemView
                    .findViewById(R.id.mobNo);
            this.discountView = (TextView) itemView
                    .findViewById(R.id.discount);
            this.balanceView = (TextView) itemView
                    .findViewById(R.id.balance);
            this.dmrBalView = (TextView) itemView
                    .findViewById(R.id.dmr_bal);

            TableRow dmrRow = (TableRow) itemView.findViewById(R.id.dmr_row);
            this.topupButton = (Button) itemView.findViewById(R.id.topuptrans);

            // Its checked state is read at click time and sent to TopupTransfer as ischeck in both
            // modes.
            this.voucherCheckBox = (CheckBox) itemView.findViewById(R.id.generate_vouchermember);
        }
    }

}
