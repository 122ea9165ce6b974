/*
 * Keeps the Application instance and one lazily built Volley queue, and can send requests to
 * another base URL. getRequestQueue builds the queue with a HurlStack whose rewriter passes every
 * request URL through pointAtReplacement. When the system property is set, that method keeps only
 * the part of a placeholder-host URL from the service file on, and prefixes it with the property's
 * value. addToRequestQueue tags each request before queuing it, so all requests go through the one
 * shared queue.
 */
package com.norvalia;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The application: keeps the app context and the one Volley queue that the screens and loaders use.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;

    /**
     * The one setting: with this system property set to a URL ending in '/', e.g.
     * http://127.0.0.1:40123/, requests to the placeholder hosts (*.example) and to
     * api.novitypay.com go to that URL instead (see pointAtReplacement).
     */
    public static final String BASE_URL_PROPERTY = "daldevel.baseUrl";

    /**
     * Group 1 is the host without its port; the match also takes one slash after the host, so the
     * kept rest has no leading slash and joins a base ending in '/' without doubling it.
     */
    private static final Pattern HOST = Pattern.compile("^https?://([^/:?]+)(?::\\d+)?/?");
    /**
     * Matches a path segment ending in .ashx or .asmx in any case; it cannot cross '/' or '?', so
     * a query string stays after the match.
     */
    private static final Pattern SERVICE_FILE = Pattern.compile("[^/?]*\\.as[hm]x", Pattern.CASE_INSENSITIVE);

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use and reused afterwards, so every caller shares one queue and one URL
        // rewriter.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return pointAtReplacement(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    /**
     * Without the setting the URL stays as given. With it, a URL of a placeholder host keeps only
     * what follows the host's folders: from the service file on (service.asmx/DoLogout,
     * AEPS1Service.ashx?Method=1), or the whole path when there is none. For example
     * https://www.topuphub.example/mobileWS/service.asmx becomes http://127.0.0.1:40123/service.asmx.
     */
    public static String pointAtReplacement(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        Matcher host = url == null ? null : HOST.matcher(url);
        // With no setting, a null URL, no http(s) host, or a host that is neither a placeholder
        // nor the one listed, the URL comes back unchanged.
        if (TextUtils.isEmpty(base) || host == null || !host.find()
                || !(host.group(1).endsWith(".example") || host.group(1).equals("api.novitypay.com"))) {
            return url;
        }
        String rest = url.substring(host.end());
        Matcher file = SERVICE_FILE.matcher(rest);
        // For a placeholder host with path api/AEPS1Service.ashx?Method=1, rest is that path, the
        // match starts at AEPS1Service, and the result is base + "AEPS1Service.ashx?Method=1"; a
        // path a/b with no service file gives base + "a/b".
        return base + (file.find() ? rest.substring(file.start()) : rest);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag that Volley's
        // cancelAll can target.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
