package com.elravo.fzmobile.webview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the web view focus when it is touched, so its text fields get the keyboard. The touch
 * itself still goes to the web view.
 */
class WebViewTouchListener implements View.OnTouchListener {
    private final JsWebView webView;

    WebViewTouchListener(JsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !webView.hasFocus()) {
            webView.requestFocus();
        }
        return false;
    }
}
