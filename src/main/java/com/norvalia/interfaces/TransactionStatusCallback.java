/*
 * Callback carrying the transactions a status check matched, as TransactionReportItem rows.
 */
package com.norvalia.interfaces;

import com.norvalia.model.TransactionReportItem;

import java.util.ArrayList;

/**
 * Receives the transactions found by a status check.
 */
public interface TransactionStatusCallback {
    void onResult(ArrayList<TransactionReportItem> items);
}
