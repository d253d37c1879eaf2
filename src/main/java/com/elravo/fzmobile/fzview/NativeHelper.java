/*
 * Bridges a native renderer and the Android view layer through static state: the attached FzView,
 * a renderer version that gates native calls, and a shared map of script variables. Resource and
 * texture requests are resolved against the view's host, served from a per-URL cache file when one
 * is readable, and otherwise downloaded on worker threads or via HttpClient. runScriptResource
 * fills the variable map, queues stale scripts and dependencies, and falls back to a
 * ResourceLoader when the native side cannot run the script. loadResource substitutes those
 * variables into URLs, and setScriptEnvironment exports them to native code. The view must be
 * attached with setView first; without it, most calls return a neutral value or do nothing.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.elravo.fzmobile.http.HttpClient;
import com.elravo.fzmobile.http.HttpHeader;
import com.elravo.fzmobile.http.HttpHeaders;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"StringConcatenationMissingWhitespace", "JniMissingFunction"})
public final class NativeHelper {

	static final Logger LOGGER = Logger.getLogger("NativeHelper");
	@SuppressWarnings("rawtypes")
	static HashMap scriptVariables = new HashMap();
	private static final int BUFFER_SIZE = 1024;
	private static final String CACHE_DIR_NAME = "fzcache";
	private static final String ENV_PREFIX = "VAR_";
	private static final String REQUIRE_KEY = "require";
	private static final String SCHEME_DATA = "/data";
	private static final String SCHEME_FILE = "file";
	private static final String BATCH_PATH = "/static/batch";
	private static FzView view;
	// Used when loadResource is called without an explicit callback.
	private static ResourceCallback defaultCallback = new NativeCallbackAdapter();
	// Static, so NativeHelperTask starts at most once per process, even if the view is detached
	// and a new one attached.
	private static boolean firstAttach = true;
	// Zero means no renderer is registered; closeEvent, isDirectorActive and runScriptResource
	// then skip the native calls.
	private static int rendererVersion = 0;
	private static final int MAX_CACHED_FILES = 15;

	// Returns true only when a renderer is set and nativeCloseAll reports a positive count; any
	// Exception is treated as nothing closed.
	public static boolean closeEvent() {
		if (rendererVersion > 0) {
			try {
				int count = nativeCloseAll();
				if (count > 0) {
					return true;
				}
				return false;
			} catch (Exception exc) {
				return false;
			}
		}
		return false;
	}

	public static AssetManager getAssets() {
		final Context context = getContext();
		return context == null ? null : context.getAssets();
	}

	public static Context getContext() {
		FzView view = NativeHelper.view;
		return view == null ? null : view.getContext();
	}

	// Falls back to a density of 1.0 when no view is attached.
	public static float getDisplayDensity() {
		Context context = getContext();
		if (context == null) {
			return 1.0f;
		}
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public static FzView getFzView() {
		return view;
	}

	public static int getIsNotificationsAllowed() {
		FzView view = getFzView();
		if (view != null) {
			return view.getController().getNotificationsAllowed() ? 1 : 0;
		}
		return 0;
	}

	public static int getIsPushesAllowed() {
		FzView view = getFzView();
		// Besides the controller's setting, pushes are reported only while no loading screen is
		// shown, the main web view is not VISIBLE (value 0), and the single web view is not shown.
		if (view != null && view.getController().getPushesAllowed() && !getFzView().getControllerLoading().isLoadingShown() && getFzView().getWebViewMain().getVisibility() != 0 && !getFzView().getWebViewSingle().isShown()) {
			return 1;
		}
		return 0;
	}

	public static int getRendererVersion() {
		return rendererVersion;
	}

	public static void loadBitmap(String url) {
		// A leading double slash is collapsed first, so both "//data..." and "/data..." take the
		// base64 path on a new thread.
		if (url.replaceFirst("^//", "/").startsWith(SCHEME_DATA)) {
			new Thread(new Base64TextureTask(url)).start();
		} else {
			loadResource(url, new TextureFileCallback());
		}
	}

	public static void loadResource(String url) {
		loadResource(url, defaultCallback);
	}

	public static void loadResource(String str, final ResourceCallback callback) {
		if (SCHEME_FILE.equals(Uri.parse(str).getScheme())) {
			String url = Uri.parse(str).getPath().replaceFirst("^/", "");
			new Thread(new ResourceLoadTask(str, url, callback)).start();
			return;
		}
		String url = str;
		// Substitute {name} placeholders with the current script variables
		for (String name : ((Set<String>) scriptVariables.keySet())) {
			if (scriptVariables.get(name) != null) {
				url = url.replace("{" + name + "}", scriptVariables.get(name).toString());
			}
		}
		// Drops one slash, so "//img/en/a.png" becomes the host-relative "/img/en/a.png" before
		// resolving.
		if (url.startsWith("//")) {
			url = url.substring(1);
		}
		FzView view = getFzView();
		if (view == null) {
			return;
		}
		// Characters other than "/&?#=" are percent-encoded so the URI resolves; the encoded,
		// resolved URL is also the cache key.
		url = view.getHost().resolve(Uri.encode(url, "/&?#=")).toString();
		File cacheFile = getCacheFile(url);
		// A readable cache file is served on a worker thread; otherwise the download callback
		// receives the cache file to write.
		if (cacheFile != null && cacheFile.exists() && cacheFile.canRead()) {
			new Thread(new ResourceReadyTask(callback, str, cacheFile)).start();
		} else {
			HttpClient.getInstance().download(url, new HttpResourceCallback(url, callback, str, cacheFile));
		}
	}

	public static void notifyOfferDidHide() {
		FzView view = getFzView();
		if (view != null) {
			view.getObservable().dispatchOfferHide();
		}
	}

	public static void notifyOfferDidShow() {
		FzView view = getFzView();
		if (view != null) {
			view.getObservable().dispatchOfferShow();
		}
	}

	public static void runJsInInvisibleWebView(String javaScript) {
		FzView view = getFzView();
		if (view != null) {
			view.getControllerHidden().runOrQueueScript(javaScript + ";");
		}
	}

	// url may be plain or a JSON object with "url" and an optional "modified" time, detected by
	// braces; str2 is an optional JSON object of variables plus a "require" list of dependencies.
	public static void runScriptResource(String url, String str2) {
		if (rendererVersion == 0) {
			return;
		}
		ArrayList urlsToLoad = new ArrayList();
		FzView view = getFzView();
		if (view == null) {
			return;
		}
		URI host = view.getHost();
		// Without a "modified" value, Long.MAX_VALUE exceeds any lastModified, so the script's
		// cache is always deleted and reloaded; with modified=1000 and a cache file stamped 2000,
		// it is kept.
		long modified = Long.MAX_VALUE;
		if (url.contains("{") && url.contains("}")) {
			try {
				JSONObject jSONObject = new JSONObject(url);
				url = jSONObject.getString("url");
				if (jSONObject.has("modified")) {
					modified = jSONObject.getLong("modified");
				}
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, MessageFormat.format("Json decode error {0} on runScriptResource", e.getMessage()), e);
				return;
			}
		}
		File cacheFile = getCacheFile(host.resolve(url).toString());
		if (cacheFile != null) {
			if (modified > cacheFile.lastModified()) {
				urlsToLoad.add(url);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
		} else {
			urlsToLoad.add(url);
		}
		// Existing variables are set to null rather than removed, so setScriptEnvironment can
		// clear them on the native side too.
		Iterator it = scriptVariables.keySet().iterator();
		while (it.hasNext()) {
			scriptVariables.put((String) it.next(), null);
		}
		if (!(str2 == null || str2.equals(""))) {
			Iterator keys;
			Object next;
			try {
				JSONObject variables = new JSONObject(str2);
				keys = variables.keys();
				while (keys.hasNext()) {
					next = keys.next();
					if (next instanceof String) {
						if (REQUIRE_KEY.equals(next)) {
							JSONArray jSONArray = variables.getJSONArray(REQUIRE_KEY);
							if (jSONArray.length() > 0) {
								for (int i = 0; i < jSONArray.length(); i++) {
									JSONObject jSONObject;
									jSONObject = jSONArray.getJSONObject(i);
									if (jSONObject.has("url")) {
										str2 = jSONObject.getString("url");
										File dependencyFile = getCacheFile(host.resolve(str2).toString());
										if (dependencyFile != null && dependencyFile.exists()) {
											// A cached dependency is reused only when its entry
											// has "modified" and the file is at least that recent;
											// otherwise it is deleted and queued. A null cache
											// file is also queued.
											if (!jSONObject.has("modified") || dependencyFile.lastModified() < jSONObject.getLong("modified")) {
												dependencyFile.delete();
											} else {
												continue;
											}
										}
										urlsToLoad.add(str2);
									}
								}
							}
							continue;
						}
						// Every non-"require" key becomes a script variable, with the value type
						// JSONObject returns.
						scriptVariables.put(next, variables.get((String) next));
					}
				}
			} catch (JSONException e2) {
				LOGGER.log(Level.SEVERE, MessageFormat.format("Json decode error {0} on runScriptResource", e2.getMessage()), e2);
				return;
			}
		}
		// Anything to fetch goes to ResourceLoader; otherwise the script runs natively from cache,
		// and a result of 0 triggers a ResourceLoader with an empty list.
		if (urlsToLoad.size() > 0) {
			new Thread(new ResourceLoader(urlsToLoad, host, url, view)).start();
		} else if (nativeRunScriptResource(url) == 0) {
			new Thread(new ResourceLoader(urlsToLoad, host, url, view)).start();
		}
	}

	public static void sendCommandToInvisibleWebView(String str) {
		// Commands containing "setResource(" are dropped rather than forwarded.
		if (str.contains("setResource(")) {
			return;
		}
		FzView view = getFzView();
		if (view != null) {
			view.getControllerHidden().command(str);
		}
	}

	public static void sendErrorCodeToInvisibleWebView(int errorCode) {
		FzView view = getFzView();
		if (view != null) {
			view.getControllerEvent().sendStatus(errorCode);
		}
	}

	public static void sendHttpRequest(String path, int requestType, String jsonHeader, String body, int requestId) {
		FzView view = getFzView();
		if (view != null) {
			String url = view.getHost().resolve(path).toString();
			final HttpClient client = HttpClient.getInstance();
			HttpHeaders httpHeaders = null;
			// An empty header string or a header JSON that fails to parse leaves httpHeaders null,
			// so the request goes without extra headers.
			if (!jsonHeader.equals("")) {
				try {
					JSONObject jsonHeaderObject = new JSONObject(jsonHeader);
					Iterator it2 = jsonHeaderObject.keys();
					httpHeaders = new HttpHeaders();
					while (it2.hasNext()) {
						String key = it2.next().toString();
						String value = jsonHeaderObject.optString(key);
						httpHeaders.add(new HttpHeader(key, value));
					}
				} catch (JSONException e) {
					LOGGER.log(Level.SEVERE, MessageFormat.format("SendHttpRequest JSONException {0} occured while parsing headers: {1}", e.getMessage(), jsonHeader));
				}
			}
			HttpCallback httpCallback = new HttpCallback(requestId);
			// Type 1 sends no parameters or body. Every other type sends the body in the
			// platform default charset.
			switch (requestType) {
				case 1:
					client.requestWithParams(url, httpCallback, (List) null, httpHeaders);
					break;
				default:
					client.requestWithBody(url, httpCallback, body.getBytes(), httpHeaders);
					break;
			}

		}
	}

	public static void setRendererVersion(int rendererVersion) {
		NativeHelper.rendererVersion = rendererVersion;
	}

	// Each variable is exported as VAR_ plus its upper-cased name, e.g. "level" becomes VAR_LEVEL;
	// Doubles are narrowed to float, and values of other types, such as Long, are not exported.
	public static void setScriptEnvironment() {
		ArrayList<String> arrayList = new ArrayList<>();
		Iterator it = scriptVariables.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			Object value = scriptVariables.get(name);
			String envName = ENV_PREFIX + name.toUpperCase(Locale.ROOT);
			if (value == null) {
				nativeSetNullEnv(envName);
				arrayList.add(name);
			} else if (value instanceof String) {
				nativeSetStringEnv(envName, value.toString());
			} else if (value instanceof Double) {
				nativeSetFloatEnv(envName, ((Double) value).floatValue());
			} else if (value instanceof Float) {
				nativeSetFloatEnv(envName, ((Float) value).floatValue());
			} else if (value instanceof Boolean) {
				nativeSetBoolEnv(envName, ((Boolean) value).booleanValue());
			} else if (value instanceof Integer) {
				nativeSetIntEnv(envName, ((Integer) value).intValue());
			}
		}
		// Null entries are removed after the loop, because removing them while iterating the key
		// set would throw ConcurrentModificationException.
		Iterator it2 = arrayList.iterator();
		while (it2.hasNext()) {
			scriptVariables.remove(it2.next());
		}
	}

	// Same guard as closeEvent: false without a renderer or when the native call throws an
	// Exception.
	static boolean isDirectorActive() {
		if (rendererVersion > 0) {
			try {
				return nativeDirectorIsActive() > 0;
			} catch (Exception exc) {
				return false;
			}
		}
		return false;
	}

	// Passing null detaches the view without resetting firstAttach.
	static void setView(FzView view) {
		NativeHelper.view = view;
		if (view != null && firstAttach) {
			firstAttach = false;
			new Thread(new NativeHelperTask()).start();
		}
	}

	private static native int nativeCloseAll();

	private static native int nativeDirectorIsActive();

	private static native int nativeSetBoolEnv(String str, boolean z);

	private static native int nativeSetFloatEnv(String str, float f);

	private static native int nativeSetIntEnv(String str, int i);

	private static native int nativeSetNullEnv(String str);

	private static native int nativeSetStringEnv(String str, String str2);

	// Returns ARGB pixels row by row with the bitmap width as stride, e.g. 256x128 gives 32768
	// ints; null for a null bitmap or when the array cannot be allocated.
	private static int[] getBitmapPixels(Bitmap bitmap) {

		if (bitmap == null) {
			return null;
		}
		try {
			int[] pbuffer = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pbuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return pbuffer;
		} catch (OutOfMemoryError e) {
			LOGGER.log(Level.SEVERE, "Out of Memory error on loading texture image", e);
			return null;
		}
	}

	// Returns null without a context. The file name is the hex hashCode of the URL, so equal URLs
	// map to the same file, and the directory is created on demand.
	static File getCacheFile(String url) {
		File cacheRoot;
		String state = Environment.getExternalStorageState();
		Context context = getContext();
		if (context == null) {
			return null;
		}
		// Scripts and shaders always stay in internal storage
		if (state.equals("mounted") && !url.endsWith(".lua") && !url.endsWith(".vsh") && !url.endsWith(".fsh")) {
			cacheRoot = context.getExternalCacheDir();
		} else {
			cacheRoot = context.getCacheDir();
		}
		File cacheDir = new File(cacheRoot, CACHE_DIR_NAME);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		String hash = Integer.toHexString(url.hashCode());
		return new File(cacheDir, hash);
	}

	static native void nativeHttpRequestCallback(int i, int i2, String str);

	static native void nativeInitBitmapData(Bitmap bitmap, String str);

	static native void nativeResourceLoadedCallback(String str, String str2, int i);

	static native int nativeRunScriptResource(String str);

	// Keeps at most MAX_CACHED_FILES entries in each cache directory
	static void trimCache() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		File[] roots;
		if (Environment.getExternalStorageState().equals("mounted")) {
			roots = new File[]{context.getExternalCacheDir(), context.getCacheDir()};
		} else {
			roots = new File[]{context.getCacheDir()};
		}
		for (File root : roots) {
			File cacheDir = new File(root, CACHE_DIR_NAME);
			if (cacheDir.exists() && cacheDir.isDirectory()) {
				File[] files = cacheDir.listFiles();
				// Only directories over the limit are sorted with FileTimeComparator; entries from
				// index MAX_CACHED_FILES onward in that order are deleted.
				if (files.length > MAX_CACHED_FILES) {
					Arrays.sort(files, new FileTimeComparator());
				}
				for (int i = MAX_CACHED_FILES; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

	// Passed to ResourceLoadTask, ResourceReadyTask and HttpResourceCallback, which report results
	// through its onResourceReady methods.
	interface ResourceCallback {

		void onResourceReady(String str);

		void onResourceReady(String str, String str2);
	}
}
