/*
 * Shows a list of operator-category names, each with an icon and a click that opens OperatorGrid.
 * onCreateViewHolder inflates the layout id given to the constructor, the holder finds its root,
 * text and image views, and onBindViewHolder sets the name, picks an icon and installs the click
 * handler. The icon is chosen in three steps: a bundled drawable picked by comparing the entry
 * against fixed list positions, else a cached JPEG in app storage named after the entry, else the
 * not-available image. itemFile, itemKey and imageResId are adapter fields that every bind
 * overwrites, so they hold no per-row state.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.AppConfig;
import com.daldevel.OperatorGrid;
import com.daldevel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class OperatorIconAdapter extends RecyclerView.Adapter<OperatorIconAdapter.OperatorViewHolder> {

    int layoutId;
    Context context;
    ArrayList<String> items = null;
    /**
     * Compared with the genralinfo string resource to pick one of the two icon tables and to
     * decide whether the click extra gets the tollfree suffix.
     */
    String category;

    File itemFile;
    String itemKey;

    private BasePage basePage;
    /**
     * Storage root fetched once from BasePage in the constructor; each bind builds the cached icon
     * path under it.
     */
    private File imageDir;
    /**
     * imageResId is a field and is reset on each bind. If no branch below matches, it stays 0.
     */
    int imageResId;

    public OperatorIconAdapter(Context context, int layoutId,
                               ArrayList<String> items, String category) {
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        this.category = category;
        basePage = new BasePage();
        imageDir = basePage.getStorageDirectory();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OperatorViewHolder holder, int position) {
        final String item = items.get(position);
        holder.itemText.setText(item);

        // The cached icon path is the storage root, then the AppConfig folder name, then the item
        // text plus .jpg, so an item named Water looks for Water.jpg in that folder.
        itemFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName() + "/" + item + ".jpg");
        itemKey = item;
        // The icon follows the item's index, not its text. Outside genralinfo, indices 0 to 7 map
        // to icons, for example index 2 gives "emi". In genralinfo, indices 0 to 9 map to icons.
        // Items past those indices get the cached file or the placeholder.
        imageResId = 0;
        if (!category.equals(context.getResources().getString(R.string.genralinfo))) {

            // Each branch compares the bound text with the entry at a fixed index, so two entries
            // with the same text both get the icon of the lower index. getIdentifier returns 0
            // when no drawable has that name, which sends the row on to the file or placeholder
            // path.
            if (itemKey.equals(items.get(0))) {
                imageResId = context.getResources().getIdentifier("electricity", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(1))) {
                imageResId = context.getResources().getIdentifier("gas", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(2))) {
                imageResId = context.getResources().getIdentifier("emi", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(3))) {
                imageResId = context.getResources().getIdentifier("ic_wireless_internet", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(4))) {
                imageResId = context.getResources().getIdentifier("insurance", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(5))) {
                imageResId = context.getResources().getIdentifier("water", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(6))) {
                imageResId = context.getResources().getIdentifier("landline", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(7))) {
                imageResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            }

        } else {
            if (itemKey.equals(items.get(0))) {
                imageResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(1))) {
                imageResId = context.getResources().getIdentifier("ic_dth", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(2))) {
                imageResId = context.getResources().getIdentifier("electricity", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(3))) {
                imageResId = context.getResources().getIdentifier("gas", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(4))) {
                imageResId = context.getResources().getIdentifier("emi", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(5))) {
                imageResId = context.getResources().getIdentifier("ic_wireless_internet", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(6))) {
                imageResId = context.getResources().getIdentifier("insurance", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(7))) {
                imageResId = context.getResources().getIdentifier("water", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(8))) {
                imageResId = context.getResources().getIdentifier("landline", "drawable", context.getPackageName());
            } else if (itemKey.equals(items.get(9))) {
                // Index 9 reuses ic_prepaid, the same drawable as index 0 in this table.
                imageResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            }
        }

        RequestCreator request = null;

        // A non-zero id means a bundled drawable was found. Otherwise the cached file is tried,
        // and the placeholder is loaded directly only when that file is absent.
        if (imageResId != 0) {
            request = Picasso.get().load(imageResId);
        } else {
            if (itemFile.exists()) {

                request = Picasso.get().load(itemFile);
            } else {
                try {
                    // Loads the not-available image and also sets it as placeholder and error
                    // image, so the row shows it whether or not the load succeeds.
                    RequestCreator placeholder = Picasso.get().load(R.drawable.imagenotavailable);
                    placeholder.resize(80, 80);
                    placeholder.centerCrop();
                    placeholder.placeholder(R.drawable.imagenotavailable);
                    placeholder.error(R.drawable.imagenotavailable);
                    placeholder.into(holder.itemImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // null when the placeholder image has already been loaded
        if (request != null) {
            // centerCrop depends on the 80 by 80 target that resize sets just before it; the
            // not-available image shows while loading and on failure.
            request.resize(80, 80);
            request.centerCrop();
            request.placeholder(R.drawable.imagenotavailable);
            request.error(R.drawable.imagenotavailable);
            request.into(holder.itemImage);
        }

        // A new listener is set on every bind, so a recycled row opens the item it now shows; item
        // is captured as a final local for this.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent operatorIntent = new Intent(context,
                        OperatorGrid.class);
                // In genralinfo the extra gets a tollfree suffix, so an item Gas is sent as
                // Gastollfree; in any other category the plain item text is sent.
                operatorIntent.putExtra("TAG", category.equals(context.getResources().getString(R.string.genralinfo)) ? item + "tollfree" : item);
                context.startActivity(operatorIntent);
                ((Activity)context).overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });

    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                                .inflate(layoutId, parent, false);
        return new OperatorViewHolder(v);
    }


    class OperatorViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;
        ImageView itemImage;
        LinearLayout rootLayout;

        OperatorViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain rootLayout as a LinearLayout, item_text as a
            // TextView and item_image as an ImageView, or the casts or later binds fail.
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            itemText = (TextView) itemView.findViewById(R.id.item_text);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }

}
