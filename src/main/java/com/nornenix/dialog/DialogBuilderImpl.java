/*
 * Collects dialog settings through chained setters and builds a new Dialog from np_dialog on each
 * show() call. Every field has a default, so show() works with only a context: info colours, the
 * info icon tinted white, a cancelable dialog and an OK button. Colour fields hold colour resource
 * ids and are resolved through ContextCompat at show time; the icon is a drawable id. Both buttons
 * close the dialog before their callback runs.
 */
package com.nornenix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nornenix.R;
import com.nornenix.dialog.callback.DialogCallback;

/**
 * Message dialog of the AEPS screens: a coloured header with icon and title, the message, and an
 * OK (positive) button with an optional negative one. Colours and icons are resource ids.
 */
public class DialogBuilderImpl {
    /**
     * Used both for resources and as the Dialog's context, so it must be able to show a window, as
     * an activity can.
     */
    private final Context context;
    private String title = "";
    private String message = "";
    private int headerColor = R.color.dialogInfoBackgroundColor;
    private int icon = R.drawable.ic_dialog_info;
    private int iconColor = R.color.white;
    private boolean cancelable = true;
    /**
     * Starts as the OK string from resources, so the positive button always has a label even if
     * its text is never set.
     */
    private String positiveText;
    private int positiveBackgroundColor = R.color.dialogInfoBackgroundColor;
    private int positiveTextColor = R.color.white;
    private DialogCallback positiveClick;
    /**
     * Null until set. show() tests only for null, so an empty string still makes the button
     * appear, just without a label.
     */
    private String negativeText;
    private int negativeBackgroundColor = R.color.dialogInfoBackgroundColor;
    private int negativeTextColor = R.color.white;
    /**
     * A button with no callback only closes the dialog.
     */
    private DialogCallback negativeClick;

    public DialogBuilderImpl(Context context) {
        this.context = context;
        this.positiveText = context.getString(R.string.dialog_ok_button);
    }

    public DialogBuilderImpl setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilderImpl setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilderImpl setHeaderColor(int color) {
        this.headerColor = color;
        return this;
    }

    public DialogBuilderImpl setIconAndColor(int icon, int color) {
        this.icon = icon;
        this.iconColor = color;
        return this;
    }

    public DialogBuilderImpl setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilderImpl setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogBuilderImpl setPositiveButtonBackgroundColor(int color) {
        this.positiveBackgroundColor = color;
        return this;
    }

    public DialogBuilderImpl setPositiveButtonTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public DialogBuilderImpl setPositiveButtonClick(DialogCallback click) {
        this.positiveClick = click;
        return this;
    }

    /**
     * The negative button shows only when it has a text.
     */
    public DialogBuilderImpl setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogBuilderImpl setNegativeButtonBackgroundColor(int color) {
        this.negativeBackgroundColor = color;
        return this;
    }

    public DialogBuilderImpl setNegativeButtonTextColor(int color) {
        this.negativeTextColor = color;
        return this;
    }

    public DialogBuilderImpl setNegativeButtonClick(DialogCallback click) {
        this.negativeClick = click;
        return this;
    }

    public Dialog show() {
        final Dialog dialog = new Dialog(context);
        // The title bar has to be removed before setContentView, since window features cannot be
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.np_dialog);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With false, neither back nor an outside touch closes the dialog, so the buttons are the
        // only way out.
        dialog.setCancelable(cancelable);

        // Colour ids go through ContextCompat.getColor, so passing a raw colour value instead of a
        // resource id throws Resources.NotFoundException.
        dialog.findViewById(R.id.np_dialog_header).setBackgroundColor(ContextCompat.getColor(context, headerColor));
        ImageView iconView = dialog.findViewById(R.id.np_dialog_icon);
        iconView.setImageResource(icon);
        // The tint replaces the icon's own colours with the single iconColor.
        iconView.setColorFilter(ContextCompat.getColor(context, iconColor));
        ((TextView) dialog.findViewById(R.id.np_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.np_dialog_message)).setText(message);

        // The positive button is always set up and shown. The negative one is set up only when
        // negativeText is not null; otherwise it keeps the visibility the layout gives it.
        setButton(dialog, R.id.np_dialog_positive, positiveText, positiveBackgroundColor, positiveTextColor, positiveClick);
        if (negativeText != null) {
            setButton(dialog, R.id.np_dialog_negative, negativeText, negativeBackgroundColor, negativeTextColor, negativeClick);
        }
        // Returns the shown dialog so callers can close it themselves.
        dialog.show();
        return dialog;
    }

    private void setButton(final Dialog dialog, int id, String text, int backgroundColor, int textColor,
                           final DialogCallback click) {
        TextView button = dialog.findViewById(id);
        // Made visible here, whatever visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        button.setTextColor(ContextCompat.getColor(context, textColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first on either button, and the callback, if there is one,
                // runs after that.
                dialog.dismiss();
                if (click != null) {
                    click.onClick();
                }
            }
        });
    }
}
