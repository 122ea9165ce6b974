// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.StringRequestListener:
// answered on the main thread with the reply text or the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
