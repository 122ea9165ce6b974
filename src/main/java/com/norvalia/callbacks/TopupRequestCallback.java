/*
 * Single-method callback; onResponse receives all pending TopupRequestItem entries in one list.
 */
package com.norvalia.callbacks;

import com.norvalia.beans.TopupRequestItem;

import java.util.ArrayList;

/**
 * Receives the pending top-up requests loaded by TopupRequestLoader.
 */
public interface TopupRequestCallback {
    void onResponse(ArrayList<TopupRequestItem> requests);
}
