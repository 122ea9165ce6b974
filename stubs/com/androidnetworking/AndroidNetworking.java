// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which no
// registry here serves: the entry point the screens call. Requests go through Volley.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Unlike the library, has no initialize or cancel.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Starts a POST to the url; the builder's build().getAsString(..) sends it. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
