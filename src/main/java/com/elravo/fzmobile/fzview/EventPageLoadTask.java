/*
 * Resumes the controller's web view and loads the given URL into it through JsWebView.loadPage.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.JsWebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

class EventPageLoadTask implements Runnable {
    private final String url;
    final EventViewController controller;
    EventPageLoadTask(EventViewController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        JsWebView web = this.controller.getWebView();
        this.controller.resumeWebView();
        try {
            // new URI throws URISyntaxException for a malformed string. In that case nothing is
            // loaded, and the view stays resumed.
            web.loadPage(new URI(this.url));
        } catch (URISyntaxException e) {
            this.controller.logger.log(Level.SEVERE, "Unexpected exception", e);
        }
    }
}
