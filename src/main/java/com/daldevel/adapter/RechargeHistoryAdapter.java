/*
 * Renders the recharge history. Each row shows a TransactionReportItem's numbers, amounts,
 * operator and coloured status, plus an operator logo. Successful transactions also get receipt
 * and complaint icons, and every row gets a share action. onBindViewHolder fills the text, shows
 * the firm row for member types 1 and 2, resolves the logo, sets the status colour and installs
 * three click handlers. The logo comes from a bundled drawable named by service type and operator
 * code, else a cached JPEG under BasePage's storage directory, else a placeholder while
 * BasePage.downloadServiceLogo is asked to fetch it. imageKey, imageFile and imageDir are adapter
 * fields that each bind overwrites.
 */
package com.daldevel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.ComplaintDialog;
import com.norvalia.model.AppConfig;
import com.norvalia.model.TransactionReportItem;
import com.norvalia.model.UserSession;
import com.daldevel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * Binds TransactionReportItem rows with an operator image, a status colour, and receipt, complaint and
 * share actions.
 */
public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.RechargeViewHolder> {

    private List<TransactionReportItem> items;
    private Context context;
    private int layoutId;
    File imageFile;
    String imageKey;
    private File imageDir;
    /**
     * One BasePage instance serves the storage lookup, the logo download and receipt printing for
     * all rows.
     */
    private BasePage basePage = new BasePage();

    public RechargeHistoryAdapter(Context context, List<TransactionReportItem> items, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new RechargeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RechargeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read by adapter position. The complaint handler below uses the position captured at bind
        // time instead, while the share handler re-reads the holder's adapter position when
        // clicked.
        final TransactionReportItem myOrder = items.get(holder.getAdapterPosition());
        holder.trnNo.setText(myOrder.getTransactionNo());
        holder.trnDate.setText(myOrder.getTransactionDate());
        holder.mobileNo.setText(myOrder.getMobileNo());
        // Money fields get an Rs : prefix and the discount percent gets a trailing %, so a percent
        // of 5 shows as 5%.
        holder.trnAmount.setText("Rs : " + myOrder.getAmount());
        holder.operatorId.setText(myOrder.getOperatorTransactionId());
        holder.discountR.setText("Rs : " + myOrder.getDiscountAmount());
        holder.discountP.setText(myOrder.getDiscountPercent() + "%");
        holder.operatorName.setText(myOrder.getOperatorName());

        // Only member types 1 and 2 make the firm row visible and fill it; nothing here hides the
        // row for other types.
        if (UserSession.getMemberType().equals("1") || UserSession.getMemberType().equals("2")) {
            holder.firmRow.setVisibility(View.VISIBLE);
            holder.firmName.setText(myOrder.getFirmName());
        }

        imageDir = basePage.getStorageDirectory();
        // Type 1 names the drawable pr plus the operator code but looks for the cached file by the
        // item's image name. Types 2 and 3 use the d and po prefixes for both, so operator code 12
        // under type 2 gives key d12 and file d12.jpg. Any other type uses the key 0 and the image
        // name for the file.
        switch (myOrder.getServiceType()) {
            case "1":
                imageKey = "pr" + myOrder.getOperatorCode();
                imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName() + "/" + myOrder.getImageName() + ".jpg");
                break;
            case "2":
                imageKey = "d" + myOrder.getOperatorCode();
                imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName() + "/" + imageKey + ".jpg");
                break;
            case "3":
                imageKey = "po" + myOrder.getOperatorCode();
                imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName() + "/" + imageKey + ".jpg");
                break;
            default:
                imageKey = "0";
                imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName() + "/" + myOrder.getImageName() + ".jpg");
                break;
        }
        RequestCreator request = null;
        // getIdentifier returns 0 when no drawable has this name, which moves the row on to the
        // cached file and then to the download.
        int idImage = context.getResources().getIdentifier(imageKey, "drawable", context.getPackageName());
        if (idImage != 0) {
            request = Picasso.get().load(idImage);
        } else {
            if (imageFile.exists()) {
                request = Picasso.get().load(imageFile);
            } else {
                try {
                    // Requests the logo download and shows the placeholder for this bind without
                    // waiting; a later bind uses the file only if it then exists at imageFile.
                    basePage.downloadServiceLogo(context, myOrder.getImageName(), "0", "269");

                    RequestCreator placeholder = Picasso.get().load(R.drawable.imagenotavailable);
                    placeholder.fit();
                    placeholder.placeholder(R.drawable.imagenotavailable);
                    placeholder.error(R.drawable.imagenotavailable);
                    placeholder.into(holder.operatorImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // null when the placeholder image has already been loaded
        if (request != null) {
            // fit scales the image to the ImageView's measured size; the not-available image shows
            // while loading and on error.
            request.fit();
            request.placeholder(R.drawable.imagenotavailable);
            request.error(R.drawable.imagenotavailable);
            request.into(holder.operatorImage);
        }

        // Status matching ignores case. An unlisted status gets the layout's colour back.
        if (myOrder.getStatus().equalsIgnoreCase("PENDING")) {
            holder.trnStatus.setTextColor(Color.BLUE);
        } else if (myOrder.getStatus().equalsIgnoreCase("Success")) {
            holder.trnStatus.setTextColor(Color.rgb(0, 100, 0));
        } else if (myOrder.getStatus().equalsIgnoreCase("Failed")) {
            holder.trnStatus.setTextColor(Color.RED);
        } else if (myOrder.getStatus().equalsIgnoreCase("Hold")) {
            holder.trnStatus.setTextColor(Color.YELLOW);
        } else if (myOrder.getStatus().equalsIgnoreCase("Refunded")) {
            holder.trnStatus.setTextColor(Color.MAGENTA);
        } else if (myOrder.getStatus().equalsIgnoreCase("Under Queue")) {
            holder.trnStatus.setTextColor(Color.CYAN);
        } else {
            // Any status outside the six listed, matched without regard to case, gets this dark
            // grey.
            holder.trnStatus.setTextColor(Color.rgb(33, 33, 33));
        }
        holder.trnStatus.setText(myOrder.getStatus());

        // Receipt and complaint actions are offered only for successful transactions; both icons
        // are set to GONE otherwise, so recycled rows do not keep them.
        if (myOrder.getStatus().equalsIgnoreCase("Success")) {
            holder.complaintImage.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.complaintImage.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        }

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints from the item captured at bind time, passing its number, date, operator,
                // mobile number, status and amount.
                basePage.printReceipt(context, myOrder.getTransactionNo(), myOrder.getTransactionDate(), myOrder.getOperatorName(), myOrder.getMobileNo(), myOrder.getStatus(), myOrder.getAmount());

            }
        });


        holder.complaintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    // Uses the position captured at bind time and needs context to be an Activity
                    // for the FragmentManager; any exception, such as a failed cast, is caught and
                    // printed.
                    ComplaintDialog complaint_dialog = new ComplaintDialog(context, items.get(position).getTransactionNo(), items.get(position).getMobileNo());
                    complaint_dialog.show(fm, "dialog");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is read again through the holder's current adapter position when the
                // share icon is clicked.
                String shareBody = " Trn No : " + items.get(holder.getAdapterPosition()).getTransactionNo() +
                        "\n Mobile No : " + items.get(holder.getAdapterPosition()).getMobileNo() +
                        "\n Trn ID : " + items.get(holder.getAdapterPosition()).getOperatorTransactionId() +
                        "\n Amount : " + items.get(holder.getAdapterPosition()).getAmount() +
                        "\n Status : " + items.get(holder.getAdapterPosition()).getStatus() +
                        "\n Date : " + items.get(holder.getAdapterPosition()).getTransactionDate();

                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The chooser lists apps that accept plain text; if starting it throws, a
                    // toast is shown instead.
                    context.startActivity(Intent.createChooser(sendIntent, "Share With"));

                } catch (Exception e) {
                    Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Public static holder; the inflated layout must provide all fifteen ids looked up in the
     * constructor.
     */
    public static class RechargeViewHolder extends RecyclerView.ViewHolder {

        ImageView complaintImage;
        ImageView operatorImage;
        ImageView downloadIcon;
        TextView trnNo;
        TextView mobileNo;
        TextView trnDate;
        TextView trnAmount;
        TextView trnStatus;
        TextView operatorId;
        TextView discountR;
        TextView discountP;
        ImageView shareIcon;
        TextView operatorName;
        TextView firmName;
        TableRow firmRow;

        RechargeViewHolder(View itemView) {
            super(itemView);
            complaintImage = (ImageView) itemView.findViewById(R.id.cmplnt_image);
            operatorImage = (ImageView) itemView.findViewById(R.id.opr_image);
            downloadIcon = (ImageView) itemView.findViewById(R.id.downloadrecip);
            trnNo = (TextView) itemView.findViewById(R.id.trnNo);
            mobileNo = (TextView) itemView.findViewById(R.id.mobNo);
            trnDate = (TextView) itemView.findViewById(R.id.trndate);
            trnAmount = (TextView) itemView.findViewById(R.id.trnamount);
            trnStatus = (TextView) itemView.findViewById(R.id.trnstatus);
            operatorId = (TextView) itemView.findViewById(R.id.oprid);
            discountR = (TextView) itemView.findViewById(R.id.disc_R);
            discountP = (TextView) itemView.findViewById(R.id.disc_P);
            // The layout used here must hold an ImageView under txt_share for this cast.
            shareIcon = (ImageView) itemView.findViewById(R.id.txt_share);
            operatorName = (TextView) itemView.findViewById(R.id.txt_oprname);
            firmName = (TextView) itemView.findViewById(R.id.txtfirmname);
            firmRow = (TableRow) itemView.findViewById(R.id.tb_frimname);
        }
    }

}
