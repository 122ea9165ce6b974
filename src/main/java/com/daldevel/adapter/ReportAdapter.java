/*
 * Draws menu entries in rows of menu_entry_row and sends each tap to onEntryClicked with the title
 * of the tapped row. Subclasses such as SettingsAdapter keep the rows and override only
 * onEntryClicked. Taps are matched by comparing the entry's title with string resources, so an
 * entry acts only if its title is exactly one of those strings.
 */
package com.daldevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.listener.ItemTypeListener;
import com.norvalia.model.UserSession;
import com.daldevel.BaseActivity;
import com.daldevel.R;
import com.daldevel.model.MenuEntry;

import java.util.ArrayList;

/**
 * Rows of menu entries: icon (a drawable named by the entry) and title. On the "payment" tab,
 * prepaid, DTH and postpaid hand their service type (1, 2, 3) to the listener; the helpline row
 * asks for a call back (click-to-call request) and the WhatsApp row opens a chat with the support
 * number, as the drawer does.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.EntryViewHolder> {

    /**
     * Protected so that subclasses can resolve strings and start activities in onEntryClicked.
     */
    protected Context context;
    private ArrayList<MenuEntry> items;
    /**
     * May be null, as SettingsAdapter passes; only the prepaid, DTH and postpaid branches here
     * call it.
     */
    private ItemTypeListener listener;

    public ReportAdapter(Context context, ArrayList<MenuEntry> items, ItemTypeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_entry_row, parent, false);
        return new EntryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EntryViewHolder holder, int position) {
        MenuEntry entry = items.get(position);
        holder.titleView.setText(entry.getTitle());
        // The icon is looked up by name at run time; an entry whose icon is "ic_help" needs a
        // drawable with exactly that name.
        holder.iconView.setImageResource(context.getResources().getIdentifier(entry.getIcon(), "drawable", context.getPackageName()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the title at the holder's current position, so a row that has moved since
                // it was bound still acts on its own entry.
                onEntryClicked(items.get(holder.getAdapterPosition()).getTitle());
            }
        });
    }

    /** What a tap on the row with the title does. */
    protected void onEntryClicked(String title) {
        // Each title is compared with the string resources of the current locale; a title that
        // matches none of them does nothing.
        if (title.equals(context.getResources().getString(R.string.lbl_prepaid))) {
            listener.onItemSelected(1);
        } else if (title.equals(context.getResources().getString(R.string.lbl_dth))) {
            listener.onItemSelected(2);
        } else if (title.equals(context.getResources().getString(R.string.lbl_postpaid))) {
            // For the helpline title, the context must be a BaseActivity, because it is cast to
            // call requestClickToCall.
            listener.onItemSelected(3);
        } else if (title.equals(context.getResources().getString(R.string.lbl_ichelpline))) {
            ((BaseActivity) context).requestClickToCall();
        } else if (title.equals(context.getResources().getString(R.string.whatsapp))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://wa.me/91" + UserSession.getWhatsappNumber()));
            context.startActivity(i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the icon and title views of one row.
     */
    static class EntryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        EntryViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_menu_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_menu_title);
        }
    }
}
