/*
 * WebView client for the in-house ad page that logs loads and errors and routes link clicks. Store
 * links open in an external activity. Tracked attribution links get a campaign parameter and mark
 * the ad as clicked. Other links may also launch a configured app scheme, and every non-store link
 * is then loaded in the same WebView.
 */
package com.elravo.giads.mediators.gi;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.giservices.utils.GILogger;

class InhouseWebViewClient extends WebViewClient {
    final GIInhouseActivity activity;

    InhouseWebViewClient(GIInhouseActivity a) {
        super();
        activity = a;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        GILogger.d("Finished loading url: " + url);
        // The prefix http also matches https, so only web pages count as loaded and enable the
        // scheme path below.
        if (url.startsWith("http")) {
            activity.pageLoaded = true;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // The WebResourceError getters are used only from API 23; below that, toString is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GILogger.e("GIInhouseActivity: onReceivedError: " + rerr.getDescription() + " (code: " + rerr.getErrorCode() + "), request: " + req.getUrl());
        } else GILogger.e("GIInhouseActivity: onReceivedError: " + rerr.toString() + ", request: " + req.toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        GILogger.e("GIInhouseActivity: onReceivedError: " + description + " (" + errorCode + "), url: " + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        GILogger.d("Overriding url: " + url);

        if (url.startsWith("market://")) {
            GILogger.d("it starts with market, false");
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } catch (Exception e) {
                GILogger.w("Failed to open market intent");
            }
            return true;
        }

        if (url.startsWith("https://app.appsflyer.com/")) {
            // The campaign is appended as prefix_suffix: prefix abc and suffix 7 give &c=abc_7.
            url += "&c=" + activity.campaignPrefix + "_" + activity.campaignSuffix;
            GILogger.d("Enlarged url: " + url);
            activity.clicked = true;
        } else {
            // Simple click
            if (activity.pageLoaded && activity.getIntParam("view_in_app") == 1 && activity.getIntParam("view_in_app_by_click") == 1
                    && activity.hasParam("view_in_app_adaptive") && activity.canOpenScheme(activity.getStringParam("view_in_app_adaptive"))) {
                String finalUrl = url;
                if (finalUrl.startsWith("http://")) finalUrl = finalUrl.substring(7);
                if (finalUrl.startsWith("https://")) finalUrl = finalUrl.substring(8);

                finalUrl = activity.getStringParam("view_in_app_adaptive") + finalUrl + activity.getStringParam("view_in_app_adaptive_postfix");
                GILogger.d("Final url to start scheme: " + finalUrl);
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                } catch (Exception e) {

                }
            }
        }
        GILogger.d("simple url");
        view.loadUrl(url);

        return true;
    }
}
