/*
 * Replaces the single view's page on the UI thread: empty HTML loads about:blank, anything else is
 * loaded as UTF-8 HTML with the view's host as base URL.
 */
package com.elravo.fzmobile.fzview;

class LoadHtmlTask implements Runnable {
    final SingleFzViewController owner;

    private final String html;

    @Override
    public void run() {
        if (html.length() == 0) {
            owner.getWebView().loadUrl("about:blank");
        } else {
            owner.getWebView().loadDataWithBaseURL(owner.getFzView()
                    .getHost().toString(),
                    html,
                    "text/html",
                    "UTF-8", null);
        }
    }

    LoadHtmlTask(SingleFzViewController owner, String html) {
        this.owner = owner;
        this.html = html;
    }
}
