/*
 * Shows service operators in a RecyclerView, each row with the operator's name and an 80x80 logo,
 * and turns a tap on a row into a launch of the screen for that service type. The constructor
 * fixes the type code and the storage directory. onBindViewHolder looks for the logo first as a
 * bundled drawable, then as a cached .jpg under the storage folder, and otherwise shows the
 * placeholder and asks BasePage to download it. The click handler reads the tapped item at its
 * current adapter position, builds an Intent whose target and extras depend on the type code,
 * starts it with a slide animation and finishes the host, so the context passed in must be an
 * Activity.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.OSerDynamicDetail;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.StorageInfo;
import com.daldevel.DTH;
import com.daldevel.Postpaid;
import com.daldevel.Prepaid;
import com.daldevel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.ItemHolder> {

    /**
     * Backing list, read by position both when binding and when a row is tapped; getItemCount
     * returns its size, so a null list throws there.
     */
    ArrayList<OperatorItem> items = null;
    int layoutId;
    /**
     * Written only by the click handler; it holds the service id of the most recently tapped row.
     */
    String serviceId;
    Context context;
    /**
     * resourceName and imageFile are rewritten together on every bind before either is read, so a
     * value from an earlier row never reaches the lookup below.
     */
    String resourceName;
    /**
     * Compared case-insensitively with short codes: "roffer" only changes the title, "pr", "po"
     * and "d" choose per-operator logos, and the code also picks the click target.
     */
    private String type = "";
    File imageFile;
    private BasePage basePage;
    private File baseDir;

    public OperatorAdapter(Context context, int layoutId, ArrayList<OperatorItem> items, String type, String flag) {
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        this.type = type;
        // The BasePage made here supplies the storage directory, read once, and later performs
        // logo downloads.
        this.basePage = new BasePage();
        this.baseDir = basePage.getStorageDirectory();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        OperatorItem objAllOperator = items.get(position);
        if (type.equalsIgnoreCase("roffer")) {
            // Example: service name "X" with type "roffer" is shown as "X R-Offer".
            holder.titleText.setText(objAllOperator.getServiceName() + " R-Offer");
        } else {
            holder.titleText.setText(objAllOperator.getServiceName());
        }

        // prepaid, postpaid and DTH operators have their own drawables
        if (type.equalsIgnoreCase("pr") || type.equalsIgnoreCase("po") || type.equalsIgnoreCase("d")) {

            // Example: type "pr" and operator id "12" give the drawable name "pr12" and the cached
            // file <baseDir>/<folder>/pr12.jpg.
            resourceName = type + objAllOperator.getOperatorId();
            imageFile = new File(baseDir.getAbsoluteFile() + "/" + StorageInfo.getFolderName() + "/" + type + objAllOperator.getOperatorId() + ".jpg");

        } else {
            // Other types look up a drawable named "0" and key the cached file by service id
            // instead of type plus operator id.
            resourceName = "0";
            imageFile = new File(baseDir.getAbsoluteFile() + "/" + StorageInfo.getFolderName() + "/" + objAllOperator.getServiceId() + ".jpg");
        }

        // getIdentifier returns 0 when the package has no drawable of that name, which moves the
        // lookup on to the cached file and then to the download.
        int iconId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());


        if (iconId != 0) {
            RequestCreator request = Picasso.get().load(iconId);
            request.resize(80, 80);
            request.centerCrop();
            request.placeholder(R.drawable.imagenotavailable);
            request.error(R.drawable.imagenotavailable);
            request.into(holder.iconImage);
        } else if (imageFile.exists()) {
            RequestCreator request = Picasso.get().load(imageFile);

            request.resize(80, 80);
            request.centerCrop();
            request.placeholder(R.drawable.imagenotavailable);
            request.error(R.drawable.imagenotavailable);
            request.into(holder.iconImage);
        } else {
            // show the placeholder and fetch the logo
            try {
                // The placeholder is loaded straight away so the row shows something while the
                // logo is fetched.
                RequestCreator request = Picasso.get().load(R.drawable.imagenotavailable);
                request.resize(80, 80);
                request.centerCrop();
                request.placeholder(R.drawable.imagenotavailable);
                request.error(R.drawable.imagenotavailable);
                request.into(holder.iconImage);

                // This runs on every bind that reaches this branch, so scrolling the same row back
                // into view asks for the logo again; resourceName and "960" are passed as they
                // stand.
                basePage.downloadServiceLogo(context,objAllOperator.getServiceId(),resourceName,"960");

            } catch (Exception e) {
                // Any exception here is logged, and the row keeps whatever image it already had.
                e.printStackTrace();
            }
        }


        // A new listener replaces the old one on each bind; the position is read at click time, so
        // it follows the row if items moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oprId = items.get(holder.getAdapterPosition()).getOperatorId();
                // The values are read from the list at the moment of the tap, not captured at bind
                // time.
                serviceId = items.get(holder.getAdapterPosition()).getServiceId();
                String operatorCode = items.get(holder.getAdapterPosition()).getOperatorCode();
                String serName = items.get(holder.getAdapterPosition()).getServiceName();
                String planLink = items.get(holder.getAdapterPosition()).getPlanLink();
                Intent intent;

                // Only the "pr" and "po" branches fall through to the shared tail below; they pass
                // the keys "oprid", "serid", "oprCode" and "serName".
                if (type.equalsIgnoreCase("pr")) {
                    intent = new Intent(context, Prepaid.class);
                    intent.putExtra("oprid", oprId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("oprCode", operatorCode);
                    intent.putExtra("serName", serName);

                } else if (type.equalsIgnoreCase("po")) {
                    intent = new Intent(context, Postpaid.class);
                    intent.putExtra("oprid", oprId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("serName", serName);
                    intent.putExtra("oprCode", operatorCode);

                } else if (type.equalsIgnoreCase("ele")) {
                    // Every bill and service branch targets OSerDynamicDetail with "pre" as the
                    // heading and the keys "sernm", "planlink" and "opcode", spelled differently
                    // from the "serName" and "planLink" used for pr, po and DTH, so the receiver
                    // must read these exact keys.
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "Electricity Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    // Each of these branches starts, animates, finishes and returns on its own, so
                    // the shared tail never runs for them.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("wat")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "Water Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("gas")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "Gas Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("emi")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "EMI Collection");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("int")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    // Unlike the fixed headings in the other branches, this label comes from a
                    // string resource.
                    intent.putExtra("pre", context.getResources().getString(R.string.lbl_internet));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("ins")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "Insurance");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("land")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", "Landline Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else if (type.equalsIgnoreCase("os")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", context.getString(R.string.lbl_otherservice));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;

                } else if (type.equalsIgnoreCase("ot")) {
                    intent = new Intent(context, OSerDynamicDetail.class);

                    intent.putExtra("pre", context.getString(R.string.lbl_otherutility));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planLink);
                    intent.putExtra("opcode", operatorCode);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                } else {
                    // Any type not matched above, including "d" and "roffer", opens DTH, which
                    // also gets "planLink" and "position".
                    intent = new Intent(context, DTH.class);
                    intent.putExtra("oprid", oprId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("oprCode", operatorCode);
                    intent.putExtra("serName", serName);
                    intent.putExtra("planLink", planLink);
                    intent.putExtra("position", holder.getAdapterPosition());

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();

                    return;
                }

                // Reached only from the "pr" and "po" branches, which add planLink and position
                // here.
                intent.putExtra("planLink", planLink);
                intent.putExtra("position", holder.getAdapterPosition());
                // overridePendingTransition comes right after startActivity so the slide applies
                // to this launch, and finish removes the list screen from the back stack; the
                // casts throw ClassCastException if the context is not an Activity.
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ((Activity) context).finish();
            }
        });
    }


    @Override
    public int getItemCount() {
        //returns the number of elements the adapter will perform
        return items.size();
    }


    //THE ViewHolder Class

    class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once, when the row is inflated, and reused on every later bind.
         */
        TextView titleText;
        ImageView iconImage;

        ItemHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.item_text);
            iconImage = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }

}
