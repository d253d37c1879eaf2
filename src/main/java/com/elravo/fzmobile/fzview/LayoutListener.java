/*
 * Detects the soft keyboard on each global layout by comparing the root view's height with the
 * visible window frame, and tells the page through jsBridge.prepareSoftInput. The last measured
 * difference is kept in the controller's pendingCount, so the page is told only when it changes.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.MessageFormat;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseFzViewController controller;

    @Override
    public void onGlobalLayout() {
        // While the web view is hidden nothing is measured, so pendingCount keeps its last value.
        if (controller.getWebView().getVisibility() != View.VISIBLE) {
            return;
        }
        Rect r = new Rect();

        controller.getWebView().getWindowVisibleDisplayFrame(r);

        // Height covered by the keyboard or other window decor, for example a 2000 px root with a
        // 1200 px visible frame gives 800.
        int screenHeight = controller.getWebView().getRootView().getHeight() - (r.height());
        if (screenHeight != ((BaseFzViewController)controller).pendingCount) {
            if (screenHeight > 100) { // if more than 100 pixels, its probably a keyboard...
                DisplayMetrics displayMetrics = controller.getContext().getResources().getDisplayMetrics();
                // Converts the visible bottom edge from pixels to dp for the page: bottom 1200 at
                // density 2.0 gives 600.
                int activeHeight = Math.round(r.bottom / displayMetrics.density);
                controller.evaluateJs(MessageFormat.format("jsBridge.prepareSoftInput(true, {0});", Integer.toString(activeHeight)));
            } else {
                controller.evaluateJs("jsBridge.prepareSoftInput(false, 0);");
            }

            ((BaseFzViewController)controller).pendingCount = screenHeight;
        }
    }

    LayoutListener(BaseFzViewController controller) {
        this.controller = controller;
    }
}
