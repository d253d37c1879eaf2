/*
 * Runs a script in the view by loading it as a javascript: URL on the main thread. Before KitKat,
 * it also asks for the soft keyboard again when one looked open before the load.
 */
package com.elravo.fzmobile.webview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.MessageFormat;

class JsEvaluator implements Runnable {
	
	final JsWebView webView;
	
	private final String script;
	
	JsEvaluator(JsWebView webView, final String value) {
		this.webView = webView;
		this.script = value;
	}

	@Override
	public void run() {
		boolean checkKeyboard = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && webView.getVisibility() == View.VISIBLE;
		// Literal percent signs become %25, so the javascript: URL does not read them as escapes.
		String js = MessageFormat.format("javascript:{0}", this.script.replace("%", "%25"));
		int keyboardHeight = 0;
	    if (checkKeyboard == true){
	    	Rect r = new Rect();
	    	webView.getWindowVisibleDisplayFrame(r);
	    	// This is the screen height hidden from the window, such as by an open keyboard; above
	    	// 100 pixels the keyboard is taken as open.
	    	keyboardHeight = webView.getRootView().getHeight() - r.height();
	    }
	    webView.loadUrl(js);
	    if (keyboardHeight > 100){
			InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
	    } 
	}
}
