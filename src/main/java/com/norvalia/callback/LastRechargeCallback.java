/*
 * Single-method callback that hands over the whole list of LastRechargeItem rows at once.
 */
package com.norvalia.callback;

import com.norvalia.model.LastRechargeItem;

import java.util.ArrayList;

/**
 * Receives the last recharges loaded by LastRechargeLoader.
 */
public interface LastRechargeCallback {
    void onLastRecharge(ArrayList<LastRechargeItem> items);
}
