/*
 * Exposes four methods to JavaScript in a WebView through @JavascriptInterface. A page can check
 * whether a package is installed or a URL scheme resolves to an activity, then launch it; both
 * launch methods start their targets in a new task.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.elravo.giservices.utils.GILogger;

public class WebAppBridge {
    protected Activity activity;

    public WebAppBridge(Activity context) {
        activity = context;
    }

    @JavascriptInterface
    public boolean IsAppSupported(String url) {
        GILogger.d("IsAppSupported: " + url);
        PackageManager packageManager = activity.getPackageManager();

        try {
            // The argument is used as a package name; an uninstalled package throws
            // NameNotFoundException, which becomes false.
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean IsSchemeSupported(String url) {
        GILogger.d("IsSchemeSupported: " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // True only when an activity resolves the intent and is exported; any exception from
            // parsing or resolving ends in false.
            if (intent.resolveActivityInfo(activity.getPackageManager(), 0).exported) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @JavascriptInterface
    public void PerformApp(String url) {
        GILogger.d("PerformApp: " + url);
        try {
            // Any failure to launch, including a package with no launch intent, is ignored without
            // a log.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void PerformScheme(String url) {
        GILogger.d("PerformScheme: " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
