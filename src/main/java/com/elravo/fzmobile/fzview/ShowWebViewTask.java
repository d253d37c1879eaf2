/*
 * On the UI thread, makes the notification web view visible and relayouts it; onViewShown, which
 * resumes the view, runs only on a change from not visible to visible, so repeated shows do not
 * resume it again.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

class ShowWebViewTask implements Runnable {
    final QueuedWebController owner;

    @Override
    public void run() {
        JsWebView webView = owner.getWebView();
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            owner.onViewShown();
        }
        webView.requestLayout();
    }

    ShowWebViewTask(QueuedWebController controller) {
        owner = controller;
    }
}
