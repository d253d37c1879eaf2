/*
 * Button handler that opens the ad content outside the WebView through an external intent. If an
 * adaptive scheme is configured, it rewrites the WebView's current URL into that scheme. Otherwise
 * it launches the fixed view_in_app_scheme URL. Launch failures are ignored.
 */
package com.elravo.giads.mediators.gi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.elravo.giads.R;
import com.elravo.giservices.utils.GILogger;

class ViewInAppListener implements View.OnClickListener {
    final GIInhouseActivity activity;

    ViewInAppListener(GIInhouseActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if (activity.hasParam("view_in_app_adaptive")) {
            WebView webView = (WebView) activity.findViewById(R.id.webview);
            String currentUrl = webView.getUrl();
            // A null URL means nothing has loaded yet, so there is nothing to open.
            if (currentUrl == null) return;
            if (currentUrl.startsWith("http://")) currentUrl = currentUrl.substring(7);
            if (currentUrl.startsWith("https://")) currentUrl = currentUrl.substring(8);

            String finalUrl = activity.getStringParam("view_in_app_adaptive") + currentUrl + activity.getStringParam("view_in_app_adaptive_postfix");
            GILogger.d("Final url to start scheme: " + finalUrl);
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getStringParam("view_in_app_scheme")));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } catch (Exception e) {
            }
        }
    }
}
