/*
 * Single-method callback; orderId is a long, and position is the index of the receipt row.
 */
package com.norvalia.callback;

/**
 * Asked to reverse a top-up from a receipt row: order id, the remarks entered and the row.
 */
public interface TopupActionListener {
    void onReverse(long orderId, String remarks, int position);
}
