/*
 * WebView that loads screens through a loader page and runs page script from any thread. loadPage
 * fills the loader HTML's placeholders and shows it on the UI thread. Page script may then call
 * onAjaxSuccess or onAjaxError through the browserObject interface, and a success is shown only if
 * its URL is still the current pageUrl. registerCallback stores a one-shot PageCallback under the
 * URI's host plus path, and PageWebViewClient removes and fires it through takeCallback when a
 * page with that key finishes or fails. Back presses and page events go to a replaceable
 * WebViewListener.
 */
package com.elravo.fzmobile.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.fzmobile.ErrorPageHtml;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class JsWebView extends WebView {

	public static final String WEB_VIEW_JAVASCRIPT_BRIDGE = "webviewjavascriptbridge";
	
	/**
	 * Created in init; volatile because onAjaxError reads it on the JavaScript bridge thread.
	 */
	private volatile PageWebViewClient webViewClient;
	
	private volatile LoggingChromeClient chromeClient;
	
	/**
	 * Posts to the main looper, so evaluateJs can be called from any thread; it stays null in edit
	 * mode.
	 */
	private Handler handler;
	
	final Logger logger = Logger.getLogger("JSWebView");
	
	private WebViewListener listener = JsWebView.DEFAULT_LISTENER;
	
	private static WebViewListener DEFAULT_LISTENER = new DefaultListener();
	
	/**
	 * Maps host plus path, as built by keyOf, to the pending PageCallback; a key holds at most one
	 * callback until takeCallback removes it.
	 */
	private Map uriCallbacks = new HashMap();
	
	/**
	 * Last URI passed to loadPage; volatile because the JavaScript bridge thread reads it in
	 * onAjaxSuccess.
	 */
	private volatile String pageUrl;
	
	public JsWebView(Context context) {
		super(context);
		init();
	}

	public JsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public JsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Initial scale as a factor (percent / 100, so 150 gives 1.5), kept so setScaleJs can offset
	 * it.
	 */
	private volatile float scale = 1.0f;
	
	@Override
	public void setInitialScale(int scaleInPercent) {
		super.setInitialScale(scaleInPercent);
		scale = scaleInPercent / 100f;
	}
	
	/**
	 * Tries to manually set scale using javascript.
	 */
	public void setScaleJs(float value) {
		Context c = this.getContext();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// After setInitialScale(200) on a density 2.0 screen, realValue is 1.0 and a value of 1.5
		// sets zoom 1.5. With the default scale of 1.0 and density 2.0, realValue is 0.5 and a
		// value of 1.0 sets zoom 2.0.
		float realValue = scale / dm.density;
		float viewValue = value / realValue;
		// The number is passed as a String so MessageFormat applies no locale number formatting,
		// such as a comma decimal separator.
		String message = MessageFormat.format("javascript:document.body.style.zoom = {0};", String.valueOf(viewValue));
		this.loadUrl(message);
	}
	
	public void evaluateJs(final String value) {
		// The script runs later on the main thread, so this returns before it has run.
		this.handler.post(new JsEvaluator(this, value));
	}
	
	public void loadHtml(final String html) {
		// Relative references in the HTML resolve against the app's assets folder.
		this.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}
	
	/**
	 * Registers a callback that is called once the screen with such URI
	 * has finished or failed loading, then loads that screen.
	 */
	public void registerCallback(URI uri, PageCallback callback) {
		{
			// Query and fragment are not part of the key, so URIs that differ only there share one
			// callback slot.
			final String key = this.keyOf(uri);
			// A second registration for a key that still has a pending callback is rejected.
			if (this.uriCallbacks.containsKey(key))
				throw new IllegalArgumentException();
			this.uriCallbacks.put(key, callback);
		}
		// The callback is stored before loading, so an early finish or error still finds it.
		loadPage(uri);
	}
	
	public void loadPage(final URI uri) {
		final String path = uri.toString();
		this.pageUrl = path;
		String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
		final String host = uri.getScheme() + "://" + uri.getHost() + port;
		
		// PATH and URL both receive the full URI string and HOST receives the base above. The
		// view's context must be an Activity, since the load is handed to its UI thread.
		final String html = ErrorPageHtml.buildLoaderPage()
				.replace("PATH", path)
				.replace("URL", uri.toString())
				.replace("HOST", host);
		
		((Activity)this.getContext()).runOnUiThread(new LoadDataTask(this, host, html));
	}
	
	/**
	 * Page script calls this through the browserObject interface on a bridge thread, not on the UI
	 * thread.
	 */
	@JavascriptInterface
	public void onAjaxSuccess(String ajaxId, String url, String data){
	    // Replies for any URL other than the current pageUrl, or before any loadPage, are dropped,
	    // so a reply for an earlier page is not shown.
	    if (this.pageUrl == null || !this.pageUrl.equals(url))
	        return;
	    ((Activity)this.getContext()).runOnUiThread(new AjaxLoadTask(this, url, data));
	}
	
	@JavascriptInterface
	public void onAjaxError(String ajaxId, String url, int errorCode){
		// Reported as a WebView error with an empty description, which fails any pending callback
		// for that URL and notifies the listener; this URL is not compared with pageUrl.
		webViewClient.onReceivedError(this, errorCode, "", url);
	}
	
	/**
	 * Takes the screen callback for corresponding uri. 
	 * Item from callbacks map will be removed. 
	 * @param uri must be with same host and path
	 */
	PageCallback takeCallback(URI uri) {
		if (uri==null) throw new NullPointerException("uri must not be null");
	
		final String key = this.keyOf(uri);
		
		   	
    	// Removal makes each callback one-shot: after the first finish or error for its key, later
    	// events get null.
    	if (this.uriCallbacks.containsKey(key)) {
    		final PageCallback callback = (PageCallback)this.uriCallbacks.get(key);
    		this.uriCallbacks.remove(key);
    		
    		return callback;
    	} else
    		return null;
	}
	
	private void init() {
		// In a layout editor preview, no clients, handler, settings or bridge are set up.
		if (this.isInEditMode())
			return;
		
		this.webViewClient = new PageWebViewClient(this);
		this.chromeClient = new LoggingChromeClient(this);
		this.handler = new Handler(Looper.getMainLooper());
		
		this.setWebViewClient(this.webViewClient);
		this.setWebChromeClient(this.chromeClient);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		// Color 0 is fully transparent, so empty areas of the page draw with alpha 0, which
		// TouchTransparentWebView relies on.
		this.setBackgroundColor(0);

		File cacheFile = this.getContext().getCacheDir();
		// Falls back to the external cache dir; when neither exists, app cache settings and file
		// access are left unset.
		if (cacheFile == null) {
			cacheFile = this.getContext().getExternalCacheDir();
		}
		if (cacheFile != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				this.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
			}
			
			this.getSettings().setAppCachePath(cacheFile.getAbsolutePath());
		
			File dbFile = this.getContext().getFilesDir();
			if (null != dbFile && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
				this.getSettings().setDatabasePath(new File(dbFile.getPath(),"databases").getAbsolutePath());
		
			this.getSettings().setAllowFileAccess(true);
			this.getSettings().setAppCacheEnabled(true);
		}
		
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setSupportZoom(false);
		this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// Exposes this view's @JavascriptInterface methods to page script as browserObject.
		this.addJavascriptInterface(this, "browserObject");
		this.setupTouch();		
	}
	
	@Override
	public void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
	}
	
	public void setListener(WebViewListener listener) {
		// Only one replacement is allowed: once a non-default listener is set, later calls throw,
		// even with null.
		if (this.listener != JsWebView.DEFAULT_LISTENER)
			throw new UnsupportedOperationException("must be default listener");
		if (listener == null)
			throw new NullPointerException("listener must not be null");
		this.listener = listener;
	}
	
	WebViewListener getListener() {
		return this.listener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back key-down is offered to the listener; if consumeBackKey returns true the key is
		// swallowed, otherwise WebView handles it.
		if (event.getAction() == KeyEvent.ACTION_DOWN 
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			WebViewListener l = this.listener;
			if (l != null && l.consumeBackKey())
				return true;
			else
				return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	private void setupTouch() {
		this.setOnTouchListener(new WebViewTouchListener(this));
	}
	
	private String keyOf(URI uri) {
		if (uri==null) throw new NullPointerException("uri must not be null");
		// A URI without a host gives a key starting with null, so host null and path /x give
		// null/x.
		return uri.getHost() + uri.getPath();
	}
}
