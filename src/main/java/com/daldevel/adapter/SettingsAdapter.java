/*
 * Reuses ReportAdapter's rows and icons for settings entries and overrides only the tap handling.
 * The entry's title decides which settings screen to start, with a slide transition.
 */
package com.daldevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldevel.ChangePassword;
import com.daldevel.ChangeSmsPin;
import com.daldevel.ForgetSmsPin;
import com.daldevel.R;
import com.daldevel.model.MenuEntry;

import java.util.ArrayList;

/**
 * Rows of the settings list, shown as ReportAdapter shows its entries. A tap opens the screen that
 * matches the title: change password, change SMS PIN or forget SMS PIN.
 */
public class SettingsAdapter extends ReportAdapter {

    public SettingsAdapter(Context context, ArrayList<MenuEntry> items) {
        // No listener is passed, because the overriding onEntryClicked never calls one.
        super(context, items, null);
    }

    @Override
    protected void onEntryClicked(String title) {
        // Set by exactly one matching branch; any other title returns first.
        Intent i;
        if (title.equals(context.getResources().getString(R.string.txt_changepwd))) {
            i = new Intent(context, ChangePassword.class);
        } else if (title.equals(context.getResources().getString(R.string.txt_changesmspin))) {
            i = new Intent(context, ChangeSmsPin.class);
        } else if (title.equals(context.getResources().getString(R.string.forgetsmspin))) {
            i = new Intent(context, ForgetSmsPin.class);
        } else {
            // A title that matches none of the three strings does nothing.
            return;
        }
        // The context must be an Activity, because it is cast to apply the slide transition after
        // starting the screen.
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
