package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.ErrorPageHtml;
import com.elravo.fzmobile.LocalizedMessages;
import com.elravo.fzmobile.LocalizedMessages.MessageKey;
import com.elravo.fzmobile.util.PrefsStore;
import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.WebViewListener;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingController extends FzSubController implements WebViewListener {
	/**
	 * 0 while the default page is loaded; otherwise the hashCode of the custom HTML currently
	 * loaded.
	 */
	int contentHash;

	private static final String SETTINGS_KEY = "loadingSettings";
	private static final String TEMPLATE_KEY = "tpl";
	private static final String CLOSE_URL = "close://";

	private final Logger log = Logger.getLogger("LoadingFzViewController");

	public LoadingController(FzView fzView) {
		super(fzView);

		String hardcode = buildLoadingHtml();

		contentHash = 0;
		// The listener is set before loading so that onPageFinished for the default page is
		// received.
		getWebView().setListener(this);
		getWebView().loadDataWithBaseURL("", hardcode, "text/html", "UTF-8", null);
		getWebView().addJavascriptInterface(this, "FzClient");
	}

	public void showForLocation(Constants.Location location) {
		String html = null;
		Context context = getFzView().getContext();

		try {
			String mapStr = PrefsStore.getString(context, SETTINGS_KEY, null);
			if (mapStr != null && !mapStr.equals("") && !mapStr.equals("null")) {
				// Settings are a JSON object keyed by location name. In each entry, "tpl" holds
				// the preference key of the template, and every other entry maps a placeholder
				// name to the preference key of its value.
				JSONObject settings = new JSONObject(mapStr);
				if (settings.has(location.toString())) {
					settings = settings.getJSONObject(location.toString());
					if (settings.has(TEMPLATE_KEY)) {
						html = PrefsStore.getString(getFzView().getContext(), settings.optString(TEMPLATE_KEY),
								null);
						if (html != null && !html.equals("")) {
							@SuppressWarnings("unchecked")
							Iterator<String> iterator = settings.keys();
							while (iterator.hasNext()) {
								String paramName = iterator.next().toString();
								if (!paramName.equals(TEMPLATE_KEY)) {
									String value = PrefsStore.getString(getFzView().getContext(),
											settings.optString(paramName), null);
									// Example: the entry {"tpl":"k1","title":"k2"} loads the
									// template stored under k1 and replaces "{{title}}" with the
									// value under k2, or with "" when k2 is unset.
									html = html.replace("{{" + paramName + "}}", value == null ? "" : value);
								}
							}

							if (html.equals("")) {
								html = null;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			log.log(Level.SEVERE, "Exception occur on parsing loading map", e);
			html = null;
		}

		// Falls back to the default page only when custom content is loaded. If the default is
		// already loaded, html stays null and the current page is simply shown again.
		if (html == null && contentHash != 0) {
			html = buildLoadingHtml();
			contentHash = 0;
		} else if (html != null) {
			int currentContentHash = html.hashCode();
			// A template with the same hash as the loaded one is not reloaded: null tells
			// LoadingShowTask to reuse the current page.
			if (currentContentHash != contentHash) {
				contentHash = currentContentHash;
			} else {
				html = null;
			}
		}

		loadContent(html);
	}

	public void showDefaultContent() {
		loadContent(null);
	}

	/**
	 * null keeps the loaded page; any other value replaces it.
	 */
	private void loadContent(String html) {
		getFzView().postToMainThread(new LoadingShowTask(this, html));
	}

	private String buildLoadingHtml() {
		return ErrorPageHtml
				.getTemplate()
				.replace(
						"LOADING_MESSAGE",
						LocalizedMessages.getLocalizedMessage(getFzView().getContext(),
								MessageKey.FUNZAY_SPLASH_LOADING_MESSAGE))
				.replace(
						"LOADING_CANCEL",
						LocalizedMessages.getLocalizedMessage(getFzView().getContext(),
								MessageKey.FUNZAY_SPLASH_LOADING_CANCEL));
	}

	public boolean isLoadingShown() {
		return getLoadingView().getVisibility() == View.VISIBLE;
	}

	public void hideLoading() {
		getFzView().postToMainThread(new LoadingHideTask(this));
	}

	@JavascriptInterface
	public void onLoadingClose() {
		getFzView().getControllerMain().cancelLoad();
		hideLoading();
		getFzView().getObservable().dispatchHide();
		log.log(Level.FINE, "onLoadingClose");
	}

	View getLoadingView() {
		return getFzView().getLoadingWrapper();
	}

	@Override
	public boolean consumeBackKey() {
		if (isLoadingShown()) {
			onLoadingClose();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPageStarted(JsWebView webView, String url, Bitmap favicon) {
		if (CLOSE_URL.equals(url)) {
			onLoadingClose();
		}
	}

	@Override
	public void onPageFinished(JsWebView webView, String url) {
		// After 200 ms, LoadingReadyTask makes the freshly loaded page visible and sets the
		// progress indicator.
		getWebView().postDelayed(new LoadingReadyTask(this), 200);
	}

	@Override
	public void onReceivedError(JsWebView webView, String description, int errorCode) {
		// LoadingShowTask hides the view before loading new content, so it is made visible here
		// even when loading fails.
		getWebView().setVisibility(View.VISIBLE);
	}

	@Override
	protected JsWebView getWebView() {
		return getFzView().getWebViewLoading();
	}

}
