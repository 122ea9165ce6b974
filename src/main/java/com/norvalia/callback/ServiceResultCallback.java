/*
 * Single-method callback that delivers all loaded OperatorItem services in one list.
 */
package com.norvalia.callback;

import com.norvalia.model.OperatorItem;

import java.util.ArrayList;

/**
 * Receives the service list loaded by ServiceListLoader.
 */
public interface ServiceResultCallback {
    void onServices(ArrayList<OperatorItem> services);
}
