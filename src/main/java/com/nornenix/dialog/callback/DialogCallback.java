/*
 * Declares the no-argument action a dialog button runs after the dialog closes.
 */
package com.nornenix.dialog.callback;

/**
 * Click of a DialogBuilderImpl button; the dialog is already dismissed when it runs.
 */
public interface DialogCallback {
    void onClick();
}
