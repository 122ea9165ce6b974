/*
 * Callback carrying the loaded top-up orders as a list of TopupEntry rows.
 */
package com.norvalia.interfaces;

import com.norvalia.model.TopupEntry;

import java.util.ArrayList;

/**
 * Receives the top-up list loaded by TopupLoader.
 */
public interface TopupListListener {
    void onTopupListLoaded(ArrayList<TopupEntry> items);
}
