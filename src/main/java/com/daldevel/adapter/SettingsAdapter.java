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

import com.daldevel.ChangePassword;
import com.daldevel.ChangeSmsPin;
import com.daldevel.ForgetSmsPin;
import com.daldevel.R;
import com.daldevel.model.MenuEntry;

import java.util.ArrayList;

/**
 * Rows of the settings list: icon (a drawable named by the entry) and title. A tap opens the
 * screen that matches the title: change password, change SMS PIN or forget SMS PIN.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {

    private Context context;
    private ArrayList<MenuEntry> items;

    public SettingsAdapter(Context context, ArrayList<MenuEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_entry_row, parent, false);
        return new SettingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SettingViewHolder holder, int position) {
        MenuEntry entry = items.get(position);
        holder.titleView.setText(entry.getTitle());
        holder.iconView.setImageResource(context.getResources().getIdentifier(entry.getIcon(), "drawable", context.getPackageName()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = items.get(holder.getAdapterPosition()).getTitle();
                Intent i;
                if (title.equals(context.getResources().getString(R.string.txt_changepwd))) {
                    i = new Intent(context, ChangePassword.class);
                } else if (title.equals(context.getResources().getString(R.string.txt_changesmspin))) {
                    i = new Intent(context, ChangeSmsPin.class);
                } else if (title.equals(context.getResources().getString(R.string.forgetsmspin))) {
                    i = new Intent(context, ForgetSmsPin.class);
                } else {
                    return;
                }
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SettingViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        SettingViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_menu_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_menu_title);
        }
    }
}
