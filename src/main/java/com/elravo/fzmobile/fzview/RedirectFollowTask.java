/*
 * Requests a URL for a page and follows redirects by hand, reporting to the page's JsCallback. A
 * 2xx response, reaching a listed host or an unfollowable redirect gives {}. Other status codes,
 * connection failures and too many redirects give a formatted error. handleResponse connects and
 * reads the status, then for a usable Location calls itself on a fresh connection after closing
 * the old one. redirectCount bounds the chain.
 */
package com.elravo.fzmobile.fzview;

import android.text.TextUtils;

import com.elravo.fzmobile.util.ErrorFormatter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;

class RedirectFollowTask implements Runnable {
    private final String url;
    private final BaseFzViewController.JsCallback callback;
    /**
     * Host prefixes that end the chain as success; when null or empty, every valid redirect is
     * followed.
     */
    private final ArrayList<String> allowedHosts;
    /**
     * The chain fails with a redirect error once redirectCount exceeds this value.
     */
    private final int maxRedirects;
    /**
     * Used for both connect and read timeouts; 0 or less leaves the platform defaults.
     */
    private final int timeoutSeconds;
    /**
     * Incremented for every 301 to 307 response, including ones that are not followed.
     */
    int redirectCount;

    final BaseFzViewController controller;

    RedirectFollowTask(BaseFzViewController controller, String url, BaseFzViewController.JsCallback callback, ArrayList<String> allowedHosts, int maxRedirects, int timeoutSeconds) {
        this.controller = controller;
        this.url = url;
        this.callback = callback;
        this.allowedHosts = allowedHosts;
        this.maxRedirects = maxRedirects;
        this.timeoutSeconds = timeoutSeconds;
        this.redirectCount = 0;
    }

    @Override
    public void run() {
        // An empty url sends no result at all.
        if (!TextUtils.isEmpty(this.url)) {
            this.handleResponse(openConnection(this.url));
        }
    }

    private void handleResponse(HttpURLConnection http) {
        if (http == null) {
            return;  // exception has already been reported
        }
        String redirectLocation = null;
        try {
            try {
                http.connect();
                int responseCode = http.getResponseCode();
                // Any status from 200 to 299 counts as success.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    this.callback.sendResult("{}");
                } else if (responseCode >= 301 && responseCode <= 307) {
                    // try to follow
                    String locationHeader = http.getHeaderField("Location");
                    if (locationHeader == null) {
                        this.callback.sendResult("{}");  // no Location header to follow
                    }
                    if (this.allowedHosts != null && this.allowedHosts.size() > 0 && !TextUtils.isEmpty(locationHeader)) {
                        boolean okLocation = false;
                        for (String test : this.allowedHosts) {
                            if (locationHeader.startsWith("http://"+ test)) {
                                okLocation = true;
                                break;
                            }
                            if (locationHeader.startsWith("https://"+ test)) {
                                okLocation = true;
                                break;
                            }
                            if (locationHeader.startsWith("//"+ test)) {
                                okLocation = true;
                                break;
                            }
                        }
                        // reaching one of the listed hosts ends the redirect chain
                        if (okLocation) {
                            this.callback.sendResult("{}");
                            locationHeader = null;
                        }
                    }
                    if (locationHeader != null ) {
                        if (locationHeader.startsWith("//")) {
                            locationHeader = http.getURL().getProtocol() +":"+locationHeader;
                        }
                    }
                    if (locationHeader != null) {
                        // Relative paths such as /next are not resolved; they end the chain with
                        // {}.
                        if (locationHeader.startsWith("http://") || locationHeader.startsWith("https://")) {
                            redirectLocation = locationHeader;
                        } else {
                            this.callback.sendResult("{}");  // Location header is not correct url
                        }
                    }
                    this.redirectCount++;
                } else {
                    this.callback.sendResult(ErrorFormatter.format(
                            ErrorFormatter.HTTP_ERROR + http.getResponseCode(),
                            http.getResponseMessage(),
                            "HttpException"));
                }
            } catch (Exception e) {
                this.callback.sendResult(ErrorFormatter.format(ErrorFormatter.CONNECT_ERROR, e.getMessage(), e.getClass().getName()));
                this.controller.LOGGER.log(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed connect", e);
            }
        } finally {
            // Runs on every path, so the old connection is closed before any follow-up request
            // opens.
            http.disconnect();
        }

        if (!TextUtils.isEmpty(redirectLocation)){
            // Example: with maxRedirects 2, the first and second redirects are followed and the
            // third reports the redirect error. With 0, the first redirect already fails.
            if (this.redirectCount <= this.maxRedirects) {
                this.handleResponse(openConnection(redirectLocation));
            } else {
                this.callback.sendResult(ErrorFormatter.format(ErrorFormatter.REDIRECT_ERROR,
                        MessageFormat.format("Max redirects {0} was exceeded", this.maxRedirects),
                        "ConnectionException"));
            }
        }
    }

    private HttpURLConnection openConnection(String httpUrl) {
        try {
            // A malformed URL, or a scheme whose connection is not an HttpURLConnection, lands in
            // the catch. There the error is sent to the page and null is returned, which
            // handleResponse treats as already reported.
            HttpURLConnection http = (HttpURLConnection) new URL(httpUrl).openConnection();
            if (this.timeoutSeconds > 0) {
                // Seconds become milliseconds, so 15 gives 15000.
                http.setConnectTimeout(this.timeoutSeconds*1000);
                http.setReadTimeout(this.timeoutSeconds*1000);
            }
            // Automatic following is off so each hop can be checked against the host list and
            // counted.
            http.setInstanceFollowRedirects(false);
            return http;
        } catch (Exception e) {
            this.callback.sendResult(ErrorFormatter.format(ErrorFormatter.OPEN_CONNECTION_ERROR, e.getMessage(), e.getClass().getName()));
            this.controller.LOGGER.log(Level.SEVERE, "BaseFzViewController.openURLWithTracking failed open connection", e);
        }
        return null;
    }
}
