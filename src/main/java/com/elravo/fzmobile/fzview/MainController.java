/*
 * Loads the main page for a location into the main web view and coordinates it with the loading
 * overlay, the error page and the background service. showMain resets the load state and starts
 * loading. onPageFinished and the "main_view_ready" event then either reveal the view through
 * MainShowTask or, if cancelLoad ran meanwhile, close everything, and the overlay is hidden in
 * either case. The volatile fields are shared with the posted Main*Task runnables and with the web
 * view callbacks.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.LocalizedMessages;
import com.elravo.fzmobile.LocalizedMessages.MessageKey;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.WebViewListener;
import com.elravo.fzmobile.fzview.observer.EventObserver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

class MainController extends BaseFzViewController implements WebViewListener, EventObserver {

	/**
	 * During a load, cancelLoad moves NOT_CANCELLED to CANCELLED_FZ_NOT_HIDDEN, and cancelAndClose
	 * moves it to CANCELLED_FZ_HIDDEN once closeFunzay has run. showMain and resetState start
	 * again at NOT_CANCELLED.
	 */
	enum CancelState {
		NOT_CANCELLED, CANCELLED_FZ_NOT_HIDDEN, CANCELLED_FZ_HIDDEN;
	}

	private final Logger log = Logger.getLogger("MainFzViewController");

	volatile URI mainUri;
	volatile boolean errorShown = false;
	private volatile CancelState cancelState;
	/**
	 * Set when the first page on mainUri's host finishes. Later finishes on that host are ignored
	 * until showMain or MainReloadTask clears it.
	 */
	volatile boolean navigated;

	public MainController(FzView fzView) {
		super(fzView);
		fzView.getController().addObserver(this);
	}

	public void showMain(Constants.Location location, String parameter) {
		errorShown = false;
		cancelState = CancelState.NOT_CANCELLED;
		navigated = false;

		final JsWebView webView = getWebView();

		resumeWebView();

		try {
			mainUri = buildLocationUri(location, parameter);
			webView.loadPage(mainUri);
		} catch (Exception e) {
			log.log(Level.WARNING, "Error occured on showFunzai", e);
			getFzView().getControllerLoading().hideLoading();
			getFzView().getObservable().dispatchHide();
		}
	}

	public void hideMain() {
		JsWebView webView = getWebView();
		// onPageFinished ignores about:blank, so blanking the view here never counts as
		// navigation.
		webView.loadUrl("about:blank");
		webView.setVisibility(View.INVISIBLE);
		webView.requestLayout();
		getFzView().getControllerMain().pauseWebView();
	}

	/**
	 * The service is not logged in yet: the load starts afresh once it is.
	 */
	void showWaitingPage() {
		resetState();
	}

	/**
	 * The error page made the main view visible; it was paused while hidden.
	 */
	void onMainViewShown() {
		resumeWebView();
	}

	/**
	 * True until the first page of the current load has finished on the main host.
	 */
	boolean isPageLoading() {
		return !navigated;
	}

	public void resetState() {
		errorShown = false;
		cancelState = CancelState.NOT_CANCELLED;
	}

	@Override
	public void onEvent(String publisherKey, String eventKey) {
		// Only events published under this class's own name are handled.
		if (publisherKey.equals(this.getClass().getName()) && eventKey.equals("main_view_ready")) {
			onMainViewReady();
		}
	}

	void cancelLoad() {
		cancelState = CancelState.CANCELLED_FZ_NOT_HIDDEN;
		// The state is set before the stop is posted, so the next page finish or ready event
		// closes the view instead of showing it.
		getFzView().postToMainThread(new MainStopTask(this));
	}

	@Override
	protected void evaluateJs(String string) {
		getFzView().postToMainThread(new MainUrlTask(this, string));
	}

	@Override
	public void onPageStarted(JsWebView webView, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(JsWebView webView, String url) {
		if ("about:blank".equals(url)) {
			return;
		}

		if ("file:///android_asset/".equals(url)) {
			// A cancel still pending when this page finishes is completed here, and the overlay is
			// hidden either way.
			if (cancelState == CancelState.CANCELLED_FZ_NOT_HIDDEN) {
				cancelAndClose();
			}
			getFzView().getControllerLoading().hideLoading();
			return;
		}

		getWebView().addJavascriptInterface(this, "FzClient");
		String path;
		try {
			path = new URI(url).getPath();
			if (path != null && path.startsWith(Constants.Location.PAGE_CLANS.toString())) {
				float scale = getContext().getResources().getDisplayMetrics().density;
				// Example: density 2 and a 1280x720 view give scaleX = 1024/1280*2 = 1.6 and
				// scaleY = 768/720*2 ≈ 2.13, so the larger value, 2.13, is applied.
				float scaleX = 1024f / getWebviewWidth() * scale;
				float scaleY = 768f / getWebviewHeight() * scale;

				getFzView().getControllerMain().applyWebviewScale(Math.max(scaleX, scaleY));
			}
		} catch (URISyntaxException e1) {
			log.log(Level.WARNING, "Can't parse main view url", e1);
		}

		// Only the first finished page on the main host counts, and only while no error is shown.
		// url.contains matches the host anywhere in the URL string.
		if (!errorShown && mainUri != null && url.contains(mainUri.getHost())) {
			if (navigated) {
				return;
			}
			navigated = true;

			if (cancelState == CancelState.CANCELLED_FZ_NOT_HIDDEN) {
				cancelAndClose();
			}
		}
	}

	private void onMainViewReady() {
		// A load that is not cancelled is revealed by posting MainShowTask; a cancelled load is
		// closed instead.
		if (cancelState == CancelState.NOT_CANCELLED) {
			getFzView().postToMainThread(new MainShowTask(this));
		} else {
			cancelAndClose();
		}
		getFzView().getControllerLoading().hideLoading();
	}

	private void cancelAndClose() {
		cancelState = CancelState.CANCELLED_FZ_HIDDEN;
		closeFunzay();
	}

	@Override
	public void onReceivedError(JsWebView webView, String url, int errorCode) {
		// Errors from other hosts are ignored, and so are errors after the load was cancelled.
		if (url.contains(mainUri.getHost())) {
			if (cancelState != CancelState.NOT_CANCELLED) {
				return;
			}
			// A 401 starts retry and still shows the error page afterwards. Error code 2 selects
			// the authentication message, and every other code selects the HTTP one.
			if (errorCode == 401) {
				retry();
			}
			errorShown = true;
			showErrorPage(LocalizedMessages.getLocalizedMessage(getContext(),
					errorCode == 2 ? MessageKey.FUNZAY_AUTH_ERROR
							: MessageKey.FUNZAY_HTTP_ERROR));
		}
	}

	@Override
	public boolean consumeBackKey() {
		// While the main view is visible, the back key is handed to the page's HistoryBack()
		// script and is always consumed.
		if (getWebView().getVisibility() == View.VISIBLE) {
			getWebView().evaluateJs("HistoryBack()");
			return true;
		} else {
			return false;
		}
	}

	@Override
	@JavascriptInterface
	public void retry() {
		boolean serviceFine = false;
		FzServiceInterface service = getFzView().getFzService();
		if (service != null) {
			try {
				serviceFine = service.isLoggedIn();
			} catch (RemoteException e) {
				// treated as not logged in: the service gets restarted below
			}
		}

		// Both branches reset the overlay to its default content. The logged-in branch reloads
		// mainUri; the other starts FzService and blanks the main view.
		if (serviceFine) {
			log.log(Level.FINE, "retry only reload");
			getFzView().postToMainThread(new MainReloadTask(this));
			getFzView().getControllerLoading().showDefaultContent();
		} else {
			log.log(Level.FINE, "retry with restart service");
			Context context = getFzView().getContext();
			context.startService(new Intent(context, FzService.class));
			getFzView().postToMainThread(new MainRestartTask(this));
			getFzView().getControllerLoading().showDefaultContent();
		}
	}

	boolean hasError() {
		return errorShown;
	}

	@Override
	protected JsWebView getWebView() {
		return getFzView().getWebViewMain();
	}

	// Runs the inherited implementation, bypassing the posting override above
	void evaluateJsDirect(String js) {
		super.evaluateJs(js);
	}
}
