/*
 * Callback carrying the vouchers a report request loaded, as VoucherItem rows.
 */
package com.norvalia.listeners;

import com.norvalia.model.VoucherItem;

import java.util.ArrayList;

/**
 * Receives the vouchers loaded by VoucherReportRequest.
 */
public interface VouchersListener {
    void onVouchersLoaded(ArrayList<VoucherItem> vouchers);
}
