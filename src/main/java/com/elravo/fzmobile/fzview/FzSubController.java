/*
 * Base for the controllers of the web views inside FzView. It holds the required FzView and pauses
 * or resumes whichever web view the subclass returns from getWebView. Both calls are skipped below
 * Honeycomb, where WebView.onPause and onResume are not public API.
 */
package com.elravo.fzmobile.fzview;

import android.os.Build;

import com.elravo.fzmobile.webview.JsWebView;

public abstract class FzSubController {
    private final FzView fzView;

	public FzSubController(FzView fzView) {
		super();
        if (fzView == null) {
            throw new NullPointerException("fzView must not be null");
        }
        this.fzView = fzView;
    }
    
    protected FzView getFzView() {
        return this.fzView;
    }

    protected void pauseWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWebView().onPause();
        }
    }
    protected void resumeWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWebView().onResume();
        }
    }

    protected abstract JsWebView getWebView();
}
