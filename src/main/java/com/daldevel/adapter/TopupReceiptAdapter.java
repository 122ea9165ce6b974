/*
 * Lists top-up requests as receipt rows. Each row shows a TopupEntry's order and top-up details, a
 * download button when the entry has a receipt, a share action, and a reverse button with a
 * remarks field for sessions that hold permission 303 or 203. Download fetches the receipt through
 * ReceiptViewer when the network is up. Reverse passes the request id, the typed remarks and the
 * row position to the TopupActionListener supplied by the caller. Handlers read the entry at the
 * holder's current adapter position when clicked.
 */
package com.daldevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.interfaces.FileCallback;
import com.norvalia.callback.TopupActionListener;
import com.norvalia.model.TopupEntry;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.ReceiptViewer;
import com.crashlytics.android.Crashlytics;
import com.daldevel.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Binds each TopupEntry to a receipt row with download, share and, when permitted, a reverse
 * action handed to the listener.
 */
public class TopupReceiptAdapter extends RecyclerView.Adapter<TopupReceiptAdapter.ReceiptViewHolder>  {


    private Context context;
    private List<TopupEntry> items;
    private int layoutId;
    /**
     * Adapter-wide flag: once any bind sets it true, nothing in this class sets it back to false.
     */
    boolean reverseEnabled = false;
    /**
     * Receives reverse requests; the adapter itself does not change its list when reverse is
     * pressed.
     */
    private final TopupActionListener actionListener;

    public TopupReceiptAdapter(Context context, List<TopupEntry> items, int layoutId, TopupActionListener actionListener) {
        new BasePage();
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ReceiptViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Click handlers below call items.get(holder.getAdapterPosition()) again when clicked, so they read the
        // list as it is then, not this bound object.
        final TopupEntry entry = items.get(holder.getAdapterPosition());
        holder.date.setText(entry.getOrderDate());
        holder.amount.setText(entry.getOrderAmount());
        holder.paymentMode.setText(entry.getPaymentMethod());
        holder.tradeDate.setText(entry.getTopupDate());
        holder.topupAmount.setText(entry.getTopupAmount());
        holder.firmName.setText(entry.getFirmName());
        holder.walletName.setText(entry.getWalletName());
        holder.remarks.setText(entry.getRemarks());

        // A receipt flag of 0 hides the download button; any other value shows it.
        if(entry.getReceiptFlag() == 0) {
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    final TopupEntry clickedEntry = items.get(holder.getAdapterPosition());
                    // The receipt is requested only when a network connection exists; otherwise
                    // the check-internet text is shown in an error dialog.
                    if (BasePage.isNetworkConnected(context)) {

                        ReceiptViewer receiptViewer = new ReceiptViewer(context, new FileCallback(){
                            @Override
                            public void onFileReceived(File file) {
                                // When the file arrives, a UserSession response status other than
                                // 0 makes the callback show the session's response message as an
                                // error.
                                if (!UserSession.getResponseStatus().equals("0")) {
                                    BasePage.showErrorDialog(context, UserSession.getResponseMessage(), R.drawable.error);
                                }
                            }
                        }, clickedEntry.getRequestId());
                        // GetTopupRequestReceipt names the receipt request, and the clicked
                        // entry's request id was given to the constructor.
                        receiptViewer.showReceipt("GetTopupRequestReceipt");

                    } else {
                        BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception ex) {
                    // Failures are printed and also reported to Crashlytics.
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });

        // Permission 303 or 203 anywhere in the session's permissions enables reverse; with an
        // empty array the loop never runs and the flag keeps its current value.
        for (int i = 0; i < UserSession.getPermissions().length; i++) {
            if (Arrays.asList(UserSession.getPermissions()).contains("303")  || Arrays.asList(UserSession.getPermissions()).contains("203")) {
                reverseEnabled = true;
            }

        }


        // The button and the remarks field are shown or hidden together, so a visible reverse
        // button always has a remarks input.
        if(reverseEnabled) {
            holder.reverseButton.setVisibility(View.VISIBLE);
            holder.remarksInput.setVisibility(View.VISIBLE);
        } else {
            holder.reverseButton.setVisibility(View.GONE);
            holder.remarksInput.setVisibility(View.GONE);
        }

        holder.reverseButton.setOnClickListener(v -> {
            // The request id string is parsed to a long, so a non-numeric id throws
            // NumberFormatException here; the remarks are passed as typed, even when empty.
            actionListener.onReverse(Long.parseLong(items.get(holder.getAdapterPosition()).getRequestId()), holder.remarksInput.getText().toString(),holder.getAdapterPosition());
        });

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are re-read at the holder's current position on each click; remarks are
                // not part of the shared text.
                String shareBody = " OrderDate: " +items.get(holder.getAdapterPosition()).getOrderDate() +
                        "\n OrderAmount: " +items.get(holder.getAdapterPosition()).getOrderAmount() +
                        "\n PaymentMethod : " +items.get(holder.getAdapterPosition()).getPaymentMethod() +
                        "\n TopupDate : " +items.get(holder.getAdapterPosition()).getTopupDate() +
                        "\n TopupAmount : " +items.get(holder.getAdapterPosition()).getTopupAmount() +
                        "\n FirmName : " +items.get(holder.getAdapterPosition()).getFirmName() +
                        "\n WalletName : " +items.get(holder.getAdapterPosition()).getWalletName();

                context.getPackageManager();
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // Any exception while starting the chooser is caught and shown as a toast.
                    context.startActivity(Intent.createChooser(sendIntent,"Share With"));

                }
                catch (Exception e){
                    Toast.makeText(context, "WhatsApp not Installed",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                                .inflate(layoutId, parent, false);
        return new ReceiptViewHolder(v);
    }


    /**
     * Static holder; reverseButton and remarksInput are private, yet the adapter can reach them
     * because the holder is nested inside it.
     */
    static class ReceiptViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView amount;
        TextView paymentMode;
        TextView tradeDate;
        TextView topupAmount;
        TextView firmName;
        TextView walletName;
        TextView shareView;
        TextView remarks;

        Button downloadButton;

        private Button reverseButton;
        private EditText remarksInput;


        ReceiptViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.o_date);
            amount =  (TextView) itemView.findViewById(R.id.o_amount);
            // Besides the ids shared with the order report layout, this layout must provide
            // trearks, fname, download_receipt, btnReverse and edtRemarks.
            remarks =  (TextView) itemView.findViewById(R.id.trearks);
            paymentMode=  (TextView) itemView.findViewById(R.id.pmode);
            tradeDate =  (TextView) itemView.findViewById(R.id.tdate);
            topupAmount =  (TextView) itemView.findViewById(R.id.tamount);
            firmName =  (TextView) itemView.findViewById(R.id.fname);
            walletName =  (TextView) itemView.findViewById(R.id.twallet);
            shareView = (TextView) itemView.findViewById(R.id.txt_share);

            downloadButton = itemView.findViewById(R.id.download_receipt);
            reverseButton = itemView.findViewById(R.id.btnReverse);
            remarksInput = itemView.findViewById(R.id.edtRemarks);

        }
    }

}
