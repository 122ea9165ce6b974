/*
 * Callback carrying the received top-up orders, one TopupEntry per row, once they are loaded.
 */
package com.norvalia.interfaces;

import com.norvalia.model.TopupEntry;

import java.util.ArrayList;

/**
 * Receives the received top-ups loaded by TopupReceiveListRequest.
 */
public interface TopupReceiveListCallback {
    void onResult(ArrayList<TopupEntry> items);
}
