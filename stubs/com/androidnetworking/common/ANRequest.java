// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its
// PostRequestBuilder: each request is handed to Volley through AppController's queue, which
// answers the listener on the main thread.
package com.androidnetworking.common;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.AppController;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's ANRequest also answers through getAsJSONObject and getAsJSONArray, and its builder
 * has addHeaders and addQueryParameter; this stub has only getAsString and the setters below.
 */
public class ANRequest {

    /** A POST is sent once: a payment must not be repeated by a retry. */
    private static final int TIMEOUT_MS = 30000;

    private final PostRequestBuilder builder;

    private ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    /** Sends the request; the reply text (UTF-8 unless the reply names a charset) goes to listener. */
    public void getAsString(final StringRequestListener listener) {
        final PostRequestBuilder b = builder;
        StringRequest request = new StringRequest(Request.Method.POST, b.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new ANError(error));
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text = new String(response.data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public byte[] getBody() {
                return b.body();
            }

            @Override
            public String getBodyContentType() {
                return b.contentType();
            }

            @Override
            public Request.Priority getPriority() {
                return b.priority == null ? super.getPriority() : b.priority.volleyPriority;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        AppController.getInstance().addToRequestQueue(request, b.tag == null ? null : b.tag.toString());
    }

    public static class PostRequestBuilder {
        final String url;
        Object tag;
        Priority priority;
        private String contentType;
        private byte[] byteBody;
        private String stringBody;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            this.byteBody = bytes;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        /** Body parameters are sent as a URL-encoded form, whatever content type is set. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        byte[] body() {
            if (byteBody != null) {
                return byteBody;
            }
            if (stringBody != null) {
                return stringBody.getBytes(StandardCharsets.UTF_8);
            }
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> e : bodyParameters.entrySet()) {
                form.appendQueryParameter(e.getKey(), e.getValue());
            }
            String query = form.build().getEncodedQuery();
            return query == null ? new byte[0] : query.getBytes(StandardCharsets.UTF_8);
        }

        String contentType() {
            if (byteBody == null && stringBody == null && !bodyParameters.isEmpty()) {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            if (contentType != null) {
                return contentType;
            }
            return byteBody != null ? "application/octet-stream" : "text/plain; charset=UTF-8";
        }
    }
}
