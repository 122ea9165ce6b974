/*
 * Callback for a pick of a typed row, giving the type number or a cancel.
 */
package com.norvalia.listener;

/**
 * A list row picked by its type (1 prepaid, 2 DTH, 3 postpaid), or the pick cancelled.
 */
public interface ItemTypeListener {
    void onItemSelected(int type);

    void onCancel();
}
