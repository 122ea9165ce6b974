/*
 * Backs an expandable list of top-up requests. Each request is a group with exactly one child, and
 * both read the same item. The list and context are static: the two-argument constructor sets
 * them, and any instance, including one made with no arguments, reads and replaces them.
 * reloadRequests fetches the list again and then calls TopupRequestList.refreshAdapter so the
 * screen redraws from the new static list. The Accept/Reject button on a child opens TopupDialog
 * over the Activity held in the static context.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.beans.TopupRequestItem;
import com.norvalia.model.UserSession;
import com.norvalia.callbacks.TopupRequestCallback;
import com.norvalia.receipt.TopupRequestLoader;
import com.daldevel.R;
import com.daldevel.TopupDialog;
import com.daldevel.TopupRequestList;

import java.util.ArrayList;

/**
 * Pending top-up requests: each group row shows firm, amount and date, and its one child row the
 * details with an Accept/Reject button that opens TopupDialog for that order. The list and the
 * context are static so that a no-argument instance can reload the list of the screen on show.
 */
public class RequestListAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by all instances; it stays null until the two-argument constructor has run, and every
     * method here that touches the context needs it set.
     */
    private static Context context;
    private static ArrayList<TopupRequestItem> requests = new ArrayList<>();

    /**
     * Uses whatever list and context the last two-argument constructor stored.
     */
    public RequestListAdapter() {
    }

    public RequestListAdapter(Context context, ArrayList<TopupRequestItem> requests) {
        RequestListAdapter.context = context;
        RequestListAdapter.requests = requests;
    }

    /**
     * Fetches the pending requests again and redraws the list; with none left the list is emptied
     * and the server's message is shown.
     */
    public void reloadRequests() {
        // Without a connection, an error dialog is shown and the current list is kept.
        if (!BasePage.isNetworkConnected(context)) {
            BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // The loader is given the field names to read from the reply for each request, then asked
        // for GetTopupRequestList.
        new TopupRequestLoader(context, new TopupRequestCallback() {
            @Override
            public void onResponse(ArrayList<TopupRequestItem> list) {
                // A response status of "0" adopts the received list; any other status empties the
                // list before the message is shown, so stale requests are not left on screen.
                if (UserSession.getResponseStatus().equals("0")) {
                    requests = list;
                } else {
                    requests = new ArrayList<>();
                    BasePage.showErrorDialog(context, UserSession.getResponseMessage(), R.drawable.error);
                }
                // Runs in both cases, so the screen always redraws after a reply.
                TopupRequestList.refreshAdapter();
            }
        }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER",
                "DISCRS", "ORDERDATE", "WT", "WTN").load("GetTopupRequestList");
    }

    @Override
    public int getGroupCount() {
        return requests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every request has exactly one detail row.
        return 1;
    }

    @Override
    public TopupRequestItem getGroup(int groupPosition) {
        return requests.get(groupPosition);
    }

    @Override
    public TopupRequestItem getChild(int groupPosition, int childPosition) {
        // The child is the group's own item; childPosition is ignored because each group has only
        // one child.
        return requests.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which change whenever the list is replaced, hence hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with the static context, so it reflects whichever screen last built an
            // adapter with two arguments.
            convertView = LayoutInflater.from(context).inflate(R.layout.topup_request_group, parent, false);
        }
        TopupRequestItem item = requests.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.txt_firmname)).setText(item.getFirmName());
        ((TextView) convertView.findViewById(R.id.txt_orderamt)).setText("Rs : " + item.getOrderAmount());
        ((TextView) convertView.findViewById(R.id.txt_orderdate)).setText(item.getOrderDate());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.topup_request_child, parent, false);
        }
        // Final so that the click listener below acts on the request this child was bound to.
        final TopupRequestItem item = requests.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.txt_orderid)).setText(item.getOrderId());
        ((TextView) convertView.findViewById(R.id.txt_membercode)).setText(item.getMemberCode());
        ((TextView) convertView.findViewById(R.id.txt_topupamt)).setText(item.getTopupAmount());
        ((TextView) convertView.findViewById(R.id.txt_bankname)).setText(item.getBankName());
        ((TextView) convertView.findViewById(R.id.txt_paymentmode)).setText(item.getPaymentMode());
        ((TextView) convertView.findViewById(R.id.txt_discount)).setText(item.getDiscountAmount() + " (" + item.getDiscountPercent() + "%)");
        ((TextView) convertView.findViewById(R.id.txt_wallet)).setText(item.getWalletName());

        // The listener is set on every bind, which replaces the previous one on a recycled view.
        Button actionButton = (Button) convertView.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the order amount, the order id and the wallet type of this
                // request.
                TopupDialog dialog = new TopupDialog(context, item.getOrderAmount(), item.getOrderId(), item.getWalletType());
                // The static context must be an Activity, because it is cast to reach the fragment
                // manager.
                dialog.show(((Activity) context).getFragmentManager(), "dialog");
            }
        });
        return convertView;
    }
}
