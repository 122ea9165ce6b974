/*
 * Two-way outcome callback: onAction carries a code and onCancel carries nothing.
 */
package com.norvalia.callback;

/**
 * An action chosen by the user (with its code), or the choice cancelled.
 */
public interface ActionListener {
    void onAction(int resultCode);

    void onCancel();
}
