/*
 * Shows the login's info message after login. On Ok it opens HomePage with the "home" backpage
 * extra and the right slide animation. The title and message are read from AppConfig and
 * UserSession when the dialog is created.
 */
package com.daldevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;

/**
 * The popup LoginActivity shows after a successful login when the login reply asks for it
 * (UserSession.getPopupFlag() == 1): the login's info message, then Ok goes on to HomePage as a
 * login without the popup does.
 */
public class LoginDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppConfig.getAppTitle())
                .setIcon(R.drawable.information)
                .setMessage(UserSession.getInfoMessage())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is taken before dismiss(), since a dismissed fragment can
                        // lose its activity and getActivity would then return null.
                        Activity activity = getActivity();
                        dismiss();
                        // The activity that showed the dialog is not finished here.
                        Intent i = new Intent(activity, HomePage.class);
                        i.putExtra("backpage", "home");
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                }).create();
    }
}
