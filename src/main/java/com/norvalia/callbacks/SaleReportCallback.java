/*
 * Single-method callback that delivers every SaleReportItem row of the report at once.
 */
package com.norvalia.callbacks;

import com.norvalia.model.SaleReportItem;

import java.util.ArrayList;

/**
 * Receives the member outstanding rows loaded by SaleReportRequest.
 */
public interface SaleReportCallback {
    void onResult(ArrayList<SaleReportItem> rows);
}
