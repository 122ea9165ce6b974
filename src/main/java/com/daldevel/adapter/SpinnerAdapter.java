/*
 * Feeds a Spinner of operators in which each entry shows a name and a logo, built with the same
 * lookup order as the recycler list: bundled drawable, then cached .jpg, then placeholder plus a
 * download request. The closed view and the dropdown rows both come from createView. Index 0 is
 * always drawn as a prompt row with the operator label and no icon, so the list must carry a
 * header item there.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.StorageInfo;
import com.daldevel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

//this adapter class extends the ArrayAdapter
public class SpinnerAdapter extends ArrayAdapter<OperatorItem> {

    /**
     * Rewritten on every createView call before being read, like resourceName.
     */
    File imageFile;
    String resourceName;
    ArrayList<OperatorItem> items = null;
    int layoutId;
    private Activity activity;
    private String type;
    private BasePage basePage;
    private File baseDir;

    /**
     * The type string chooses between per-operator drawable names and service-id file names.
     */
    public SpinnerAdapter(Activity activity, int layoutId, ArrayList<OperatorItem> items, String type) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;

        this.basePage = new BasePage();
        this.type = type;
        this.baseDir = basePage.getStorageDirectory();
    }

    public View createView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView.
        View row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        // inflate/create a view from layout xml
        SpinnerHolder holder = new SpinnerHolder();
        // create the holder
        holder.icon = (ImageView) row.findViewById(R.id.spinnerimageIcon);
        holder.label = (TextView) row.findViewById(R.id.spinnerOperator);

        OperatorItem operator = items.get(position);

        // Position 0 ignores the item's own fields: its icon is hidden and its label comes from
        // lbl_operator.
        if (position == 0) {
            holder.icon.setVisibility(View.GONE);
            holder.label.setText(this.activity.getResources().getString(R.string.lbl_operator));
        } else {

            holder.label.setText(operator.getServiceName());

            // prepaid, postpaid and DTH operators have their own drawables
            if (type.equals("pr") || type.equals("po") || type.equals("d")) {

                resourceName = type + operator.getOperatorId();
                imageFile = new File(baseDir.getAbsoluteFile() + "/" + StorageInfo.getFolderName() + "/" + type + operator.getOperatorId() + ".jpg");

            } else {
                resourceName = "0";
                imageFile = new File(baseDir.getAbsoluteFile() + "/" + StorageInfo.getFolderName() + "/" + operator.getServiceId() + ".jpg");
            }

            int iconId = activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName());


            // No resize is applied here, so scaling is left to the ImageView; only the placeholder
            // branch uses fit().
            if (iconId != 0) {
                RequestCreator request = Picasso.get().load(iconId);
                request.placeholder(R.drawable.imagenotavailable);
                request.error(R.drawable.imagenotavailable);
                request.into(holder.icon);
            } else if (imageFile.exists()) {
                RequestCreator request = Picasso.get().load(imageFile);

                request.placeholder(R.drawable.imagenotavailable);
                request.error(R.drawable.imagenotavailable);
                request.into(holder.icon);
            } else {
                // show the placeholder and fetch the logo
                try {
                    RequestCreator request = Picasso.get().load(R.drawable.imagenotavailable);
                    request.fit();
                    request.placeholder(R.drawable.imagenotavailable);
                    request.error(R.drawable.imagenotavailable);
                    request.into(holder.icon);

                    // "0" is passed to the download as is, where the recycler list passes "960".
                    basePage.downloadServiceLogo(activity, operator.getServiceId(), resourceName, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return row;
    }

    @Override
    public OperatorItem getItem(int position) {
        // Returns the list element directly, so index 0 yields the header item too.
        return items.get(position);
    }

    //this is called for each row
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The dropdown and the closed spinner share one builder, so the header row also appears in
        // the dropdown.
        return createView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    static class SpinnerHolder {
        ImageView icon;
        TextView label;
    }

}
