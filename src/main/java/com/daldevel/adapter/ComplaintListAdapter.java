/*
 * Binds complaint records to list rows with the view-holder pattern. A new row is inflated and its
 * TextViews found once, the holder is kept in the view's tag, and each call fills the row from the
 * item at that position. The status text gets a colour chosen from its value.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.beans.ComplaintItem;
import com.daldevel.R;

import java.util.ArrayList;

public class ComplaintListAdapter extends ArrayAdapter<ComplaintItem> {

    Context context;
    ArrayList<ComplaintItem> items = new ArrayList<>();
    int layoutRes;

    public ComplaintListAdapter(Context ctx, int resource, ArrayList<ComplaintItem> objects) {
        super(ctx, resource, objects);
        layoutRes = resource;
        context = ctx;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is reached through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.c_id = convertView.findViewById(R.id.c_id);
            holder.c_type = convertView.findViewById(R.id.c_type);
            holder.destext = convertView.findViewById(R.id.description);
            holder.status = convertView.findViewById(R.id.status);
            holder.c_date = convertView.findViewById(R.id.cdate);
            holder.replytext = convertView.findViewById(R.id.reply);
            // The layout's own status colours are saved when the row is built. That way a recycled
            // row that showed a coloured status can be reset to them below.
            holder.statusColors = holder.status.getTextColors();

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // items is the list passed to the constructor, the same one given to ArrayAdapter.
        ComplaintItem item = items.get(position);

        holder.c_id.setText(item.getId());
        holder.c_type.setText(item.getType());
        // Description and reply get fixed labels with no space after the colon, e.g. "Reply
        // :Done".
        holder.destext.setText("Description :" + item.getDescription());
        holder.c_date.setText(item.getDate());
        holder.replytext.setText("Reply :" + item.getReply());
        // Matching ignores case. A status other than these three gets the layout's colour back.
        if (item.getStatus().equalsIgnoreCase("PENDING")) {
            holder.status.setTextColor(Color.BLUE);
        } else if (item.getStatus().equalsIgnoreCase("COMPLETED")) {
            holder.status.setTextColor(Color.GREEN);
        } else if (item.getStatus().equalsIgnoreCase("REJECTED")) {
            holder.status.setTextColor(Color.RED);
        } else {
            holder.status.setTextColor(holder.statusColors);
        }
        holder.status.setText(item.getStatus());

        return convertView;

    }

    /**
     * One holder per inflated row, stored as its tag and read back when the row is recycled.
     */
    static class ViewHolder {
        TextView c_id;
        TextView c_type;
        TextView status;
        TextView replytext;
        TextView destext;
        TextView c_date;
        ColorStateList statusColors;
    }

}
