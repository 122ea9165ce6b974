package com.norvalia.callback;

import com.norvalia.model.ServiceItem2;

import java.util.ArrayList;

/**
 * Receives the service list loaded by ServiceListLoader.
 */
public interface ServiceResultCallback {
    void onServices(ArrayList<ServiceItem2> services);
}
