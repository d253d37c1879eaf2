/*
 * Bridges a WebView's JavaScript to native Android actions. Page script either calls an annotated
 * method directly or sends a JSON command of the form {"method":..., "params":[...]}, which
 * command parses and dispatchCommand routes to a handler. Handlers that answer build a script of
 * the form ";callback(value);" and pass it to evaluateJs, which posts it to the main thread. Work
 * is handed to FzView's other controllers (main, hidden, single, event, notification, loading), to
 * its observable for the hosting game, and to PrefsStore for persistent values. Method names that
 * match no case are forwarded to the observable.
 */
package com.elravo.fzmobile.fzview;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.ErrorPageHtml;
import com.elravo.fzmobile.LocalizedMessages;
import com.elravo.fzmobile.util.DeviceInfo;
import com.elravo.fzmobile.util.ErrorFormatter;
import com.elravo.fzmobile.util.PrefsStore;
import com.elravo.fzmobile.http.HttpClient;
import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that subclasses extend, so they inherit the whole JavaScript bridge and
 * dispatchCommand, which they can override.
 */
abstract class BaseFzViewController extends FzSubController {
    final Logger LOGGER = Logger.getLogger("BaseFzViewController");
    int pendingCount = 0;

    /**
     * Method names compared against a command's "method" field in dispatchCommand's switch.
     */
    public static final String SHOW_WELCOME = "showWelcome";

    public static final String ON_JS_MESSAGE = "onJsMessage";
    public static final String PERSISTENT_STORAGE_SET = "persistentStorageSet";
    public static final String RETRY = "retry";
    public static final String QUEUE_NOTIFICATION = "queueNotification";
    public static final String SHOW_NOTIFICATION = "showNotification";
    public static final String SHOW_ERROR_PAGE = "showErrorPage";
    public static final String SHOW_FUNZAY = "showFunzay";
    public static final String OPEN_URL = "openURL";
    public static final String RUN_APP = "runApp";
    public static final String ON_LOADING_CLOSE = "onLoadingClose";
    public static final String CAN_OPEN_URL = "canOpenURL";
    public static final String OPEN_URL_WITH_TRACKING = "openURLWithTracking";
    public static final String CAN_RUN_NATIVE_SCRIPT = "canRunNativeScript";
    public static final String GET_RENDERER_VERSION = "getRendererVersion";
    public static final String EXECUTE_JS_IN_INVISIBLE_WEB_VIEW = "executeJSInInvisibleWebView";
    public static final String EXECUTE_JS_IN_MAIN_WEB_VIEW = "executeJSInMainWebView" ;
    public static final String EXECUTE_JS_IN_SINGLE_WEB_VIEW = "executeJSInSingleWebView";
    public static final String LOAD_EVENT = "loadEvent";
    public static final String GET_PLAYER_INFO = "getPlayerInfo";
    public static final String ON_NEWS_COUNT_CHANGE = "onNewsCountChange";

    /**
     * Both keys are required: command reads them with getString and getJSONArray, which throw
     * JSONException when a key is missing, so the whole command is dropped and logged.
     */
    public static final String METHOD_KEY = "method";
    public static final String PARAMS_KEY = "params";

    public static final String PERSISTENT_STORAGE_GET = "persistentStorageGet";
    public static final String RUN_NATIVE_SCRIPT = "runNativeScript";
    public static final String SUPPORT_EXTRA_GET = "supportExtraGet";
    public static final String SHOW_NOTIFICATION_DATA = "showNotificationData";
    public static final String IS_PUSHES_ALLOWED = "isPushesAllowed";
    public static final String IS_NOTIFICATIONS_ALLOWED = "isNotificationsAllowed";
    public static final String SHARE_DATA = "shareData";
    public static final String GET_MOBILE_OPERATOR = "getMobileOperator";
    private static final String SHARED_IMAGE = "SharedImage";
    public static final String FBCONNECT = "fbconnect";
    public static final String GAME_CALL = "gameCall";
    public static final String LOAD_HTML = "loadHtml";
    public static final String CLOSE_FUNZAY = "closeFunzay";
    public static final String GET_USER_DATA = "getUserData";
    public static final String ON_EVENTS_COUNT_CHANGE = "onEventsCountChange";

    // Matches package-like names such as "com.example.app"
    private static final String DOMAIN_REGEX = "([a-z0-9]*)\\.([a-z0-9]*\\.)*([a-zA-Z0-9]*)";
    /**
     * Every group can match an empty string, and checkCanOpenUrls uses find(), which searches
     * anywhere in the input. As a result, any string containing a dot matches, such as
     * "com.example.app" or "a.b". A string with no dot never matches and is reported as false.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(DOMAIN_REGEX);

    /**
     * The layout listener is registered only on API 11 and later, and it receives this controller.
     */
    public BaseFzViewController(FzView fzView) {
        super(fzView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWebView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        }
    }

    /**
     * The measured size comes from FzView, and applyWebviewScale uses these values as the base
     * size when it enlarges the layout.
     */
    @JavascriptInterface
    public int getWebviewHeight() {
        return getFzView().getHeightMeasured();

    }

    @JavascriptInterface
    public int getWebviewWidth() {
        return getFzView().getWidthMeasured();
    }

    /**
     * Bridge methods are called on a background thread rather than the UI thread, so view work is
     * wrapped in a task and posted to the main thread.
     */
    @JavascriptInterface
    public void changeDevelopmentServer(final String host) {
        getFzView().postToMainThread(new ServiceStartTask(this, host));
    }

    @JavascriptInterface
    public void closeFunzay() {
        getFzView().postToMainThread(new CloseFunzayTask(this));
    }

    /**
     * Entry point for JSON commands. Malformed JSON or a missing key is logged with at most the
     * first 200 characters of the input, so a 500-character command logs characters 0 to 199.
     */
    @JavascriptInterface
    public void command(final String jsonCommand) {
        try {
            JSONObject obj = new JSONObject(jsonCommand);
            String method = obj.getString(METHOD_KEY);
            JSONArray params = obj.getJSONArray(PARAMS_KEY);
            if (method != null) {
                dispatchCommand(method, params);
            }
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Invalid command: "
                    + jsonCommand.substring(0, Math.min(jsonCommand.length(), 200)), e);
        }
    }

    @JavascriptInterface
    public void getUserData(final String jsonData) {
        LOGGER.log(Level.FINE, "Base user data: " + jsonData);
        getFzView().getObservable().dispatchUserData(jsonData);
    }

    /**
     * Cancels a notification the app posted earlier with this id, using the system
     * NotificationManager.
     */
    @JavascriptInterface
    public void hideNotificationById(int id) {
        NotificationManager notificationManager = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * The count is saved as a string under "events_number" before observers are told, so the
     * stored value is already current when they run.
     */
    @JavascriptInterface
    public void onEventsCountChange(int count) {
        LOGGER.log(Level.FINE, "Events count changed: " + count);
        PrefsStore.putString(getContext(), "events_number",
                Integer.toString(count));
        getFzView().getObservable().dispatchEventsCountChange(count);
    }

    /**
     * getClass() returns the runtime subclass, so observers receive the concrete controller's
     * class name as the sender.
     */
    @JavascriptInterface
    public void onJsMessage(final String message) {
        LOGGER.log(Level.FINE, "JsMessage: " + message);
        getFzView().getController().notifyObservers(this.getClass().getName(),
                message);
    }

    @JavascriptInterface
    public void onLoadingClose() {
        getFzView().getControllerLoading().onLoadingClose();
    }

    /**
     * The RuntimeException catch includes ActivityNotFoundException, which is thrown when no app
     * handles the URL. The failure is only logged, and nothing is reported back to JavaScript.
     */
    @JavascriptInterface
    public void openURL(final String urlString) {
        LOGGER.log(Level.FINE, "openURL");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Some error at BaseFzViewController.openURL", e);
        }
    }

    /**
     * Written in plain form. persistentStorageGet reads this store unless its third parameter is
     * "true".
     */
    @JavascriptInterface
    public void persistentStorageSet(final String key, final String value) {
        LOGGER.log(Level.WARNING, "persistentStorageSet " + key);
        PrefsStore.putString(getFzView().getContext(), key, value);
    }

    /**
     * Written to the secure store, which persistentStorageGet reads only when its third parameter
     * is "true".
     */
    @JavascriptInterface
    public void persistentStorageSecureSet(final String key, final String value) {
        LOGGER.log(Level.WARNING, "persistentStorageSecureSet " + key);
        PrefsStore.putSecureString(getFzView().getContext(), key, value);
    }

    /**
     * Hands the message straight to the notification controller's showNotification, which runs
     * before the log line.
     */
    @JavascriptInterface
    public void queueNotification(final String message) {
        getFzView().getControllerNotification().showNotification(message);
        LOGGER.log(Level.WARNING, "queueNotification");
    }

    @JavascriptInterface
    public void nextNotification() {
        getFzView().getControllerNotification().wakeWaiters();
    }

    @JavascriptInterface
    public void retry() {
        getFzView().getControllerMain().retry();
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity. In that case nothing starts and no error is reported.
     */
    @JavascriptInterface
    public void runApp(final String packageName) {
        try {
            LOGGER.log(Level.FINE, "runAp " + packageName);
            Context context = getContext();
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (context != null && launchIntent != null) {
                context.startActivity(launchIntent);
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Some error at BaseFzViewController.runApp", e);
        }
    }

    /**
     * Forwards the key and value to observers as a user reward.
     */
    @JavascriptInterface
    public void setResource(String key, int value) {
        LOGGER.log(Level.FINE, "setResourceString" + key + value);
        getFzView().getObservable().dispatchUserReward(key, value);
    }

    /**
     * Uses FzView's post rather than postToMainThread, so the layer change runs on the view's UI
     * thread.
     */
    @JavascriptInterface
    public void setHardwareLayerEnabled(boolean enabled) {
        getFzView().post(new LayerTypeTask(this, enabled));
    }

    /**
     * Uses plain String.replace, so every occurrence of each placeholder is replaced. Because the
     * message is substituted first, any RETRY or BACK_TO_GAME text inside errMsgs is then replaced
     * by the button labels as well.
     */
    @JavascriptInterface
    public void showErrorPage(String errMsgs) {
        String retry = LocalizedMessages.getLocalizedMessage(getContext(), LocalizedMessages.MessageKey.FUNZAY_RETRY_BUTTON);
        String backToGame = LocalizedMessages.getLocalizedMessage(getContext(), LocalizedMessages.MessageKey.FUNZAY_BACKTOGAME_BUTTON);

        String htmlText = ErrorPageHtml.buildErrorPage()
                .replace("ERROR_MESSAGE", errMsgs)
                .replace("RETRY", retry)
                .replace("BACK_TO_GAME", backToGame);

        // The finished HTML is loaded on the main thread through LoadUrlTask.
        getFzView().postToMainThread(new LoadUrlTask(this, htmlText));
    }

    @JavascriptInterface
    public void showFunzay() {
        showFunzay("", null);
    }

    @JavascriptInterface
    public void showFunzay(final String location) {
        showFunzay(location, null);
    }

    /**
     * The location string is wrapped in Constants.Location. The shorter overloads default to an
     * empty location and a null message, the same defaults the SHOW_FUNZAY command uses.
     */
    @JavascriptInterface
    public void showFunzay(final String location, final String message) {
        Constants.Location enumLocation = new Constants.Location(location);
        getFzView().showFunzayWithMessage(enumLocation, message);
    }

    /**
     * The uri is resolved against the service host using java.net.URI rules: an absolute path
     * replaces the host's path, and a relative one is resolved against the host path's directory.
     * Any failure, such as a malformed host or uri, is logged and nothing is queued.
     */
    @JavascriptInterface
    public void showNotification(final String uri) {
        try {
            URI setting = new URI(getFzView().getFzService().getHost());
            URI resolved = setting.resolve(uri);
            getFzView().getControllerNotification().enqueueUri(resolved);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Unexpected exception at BaseFzViewController.showNotification", e);
        }
    }

    @JavascriptInterface
    public void showWelcome() {
        // A leading slash makes this path replace whatever path the host URI carries.
        showNotification("/notifications/welcome");
    }

    /**
     * Cases that check paramsArray.length() ignore short arrays without any notice. Handlers that
     * read with getString instead catch their own JSONException and log it. optString and optInt
     * return "" and 0 for missing or mismatched entries.
     */
    protected void dispatchCommand(final String method, final JSONArray paramsArray) {
        LOGGER.log(Level.FINE, "command: calling method " + method);
        switch (method) {
            case ON_JS_MESSAGE: {
                if (paramsArray.length() > 0) {
                    onJsMessage(paramsArray.optString(0));
                }
                return;
            }
            case OPEN_URL: {
                if (paramsArray.length() > 0) {
                    openURL(paramsArray.optString(0));
                }
                return;
            }
            case RUN_APP: {
                if (paramsArray.length() > 0) {
                    runApp(paramsArray.optString(0));
                }
                return;
            }
            case ON_LOADING_CLOSE: {
                onLoadingClose();
                return;
            }
            case QUEUE_NOTIFICATION: {
                if (paramsArray.length() > 0) {
                    queueNotification(paramsArray.optString(0));
                }
                return;
            }
            case SHOW_WELCOME: {
                showWelcome();
                return;
            }
            case SHOW_NOTIFICATION: {
                if (paramsArray.length() > 0) {
                    showNotification(paramsArray.optString(0));
                }
                return;
            }
            case OPEN_URL_WITH_TRACKING: {
                if (paramsArray.length() > 0) {
                    openUrlWithTracking(paramsArray);
                }
                return;
            }
            case CAN_OPEN_URL: {
                checkCanOpenUrls(paramsArray);
                return;
            }
            case CAN_RUN_NATIVE_SCRIPT: {
                checkCanRunNativeScript(paramsArray);
                return;
            }
            case GET_RENDERER_VERSION: {
                sendRendererVersion(paramsArray);
                return;
            }
            case EXECUTE_JS_IN_INVISIBLE_WEB_VIEW: {
                executeInInvisibleWebView(paramsArray);
                return;
            }
            case LOAD_EVENT: {
                loadEvent(paramsArray);
                return;
            }
            case EXECUTE_JS_IN_MAIN_WEB_VIEW: {
                executeInMainWebView(paramsArray);
                return;
            }
            case SHOW_NOTIFICATION_DATA: {
                showNotificationData(paramsArray);
                return;
            }
            case PERSISTENT_STORAGE_GET: {
                persistentStorageGet(paramsArray);
                return;
            }
            case PERSISTENT_STORAGE_SET: {
                if (paramsArray.length() > 1) {
                    persistentStorageSet(paramsArray.optString(0), paramsArray.optString(1));
                }
                return;
            }
            case SHARE_DATA: {
                shareData(paramsArray);
                return;
            }
            case IS_PUSHES_ALLOWED: {
                sendPushesAllowed(paramsArray);
                return;
            }
            case IS_NOTIFICATIONS_ALLOWED: {
                sendNotificationsAllowed(paramsArray);
                return;
            }
            case RUN_NATIVE_SCRIPT: {
                runNativeScript(paramsArray);
                return;
            }
            case GET_MOBILE_OPERATOR: {
                sendMobileOperator(paramsArray);
                return;
            }
            case SUPPORT_EXTRA_GET: {
                sendSupportExtra(paramsArray);
                return;
            }
            case FBCONNECT: {
                fbConnect(paramsArray);
                return;
            }
            case SHOW_ERROR_PAGE: {
                if (paramsArray.length() > 0) {
                    showErrorPage(paramsArray.optString(0));
                }
                return;
            }
            case GAME_CALL: {
                if (paramsArray.length() > 0) {
                    handleGameCall(paramsArray);
                }
                return;
            }
            case LOAD_HTML: {
                loadHtml(paramsArray);
                return;
            }
            case EXECUTE_JS_IN_SINGLE_WEB_VIEW: {
                executeInSingleWebView(paramsArray);
                return;
            }
            case RETRY: {
                retry();
                return;
            }
            case GET_PLAYER_INFO: {
                sendPlayerInfo(paramsArray);
                return;
            }
            case ON_NEWS_COUNT_CHANGE: {
                updateNewsCount(paramsArray);
                return;
            }
            case CLOSE_FUNZAY: {
                closeFunzay();
                return;
            }
            case GET_USER_DATA: {
                if (paramsArray.length() > 0) {
                    getUserData(paramsArray.optString(0));
                }
                return;
            }
            // optInt returns 0 for a value that is not numeric, so a bad count is reported as 0.
            case ON_EVENTS_COUNT_CHANGE: {
                if (paramsArray.length() > 0) {
                    onEventsCountChange(paramsArray.optInt(0));
                }
                return;
            }
            // A missing location becomes "" and a missing message becomes null, matching the
            // no-argument showFunzay.
            case SHOW_FUNZAY: {
                showFunzay(paramsArray.length() > 0 ? paramsArray.optString(0)
                        : "",
                        paramsArray.length() > 1 ? paramsArray.optString(1) : null);
                return;
            }
            default: {
                // Unknown commands are forwarded to the game observer
                getFzView().getObservable().dispatchUnknownJsMessage(method, paramsArray.toString());
            }
        }
    }

    /**
     * Every reply to JavaScript passes through here. The script is posted to the main thread as an
     * ExecuteScriptTask, not run on the calling thread.
     */
    protected void evaluateJs(String script) {
        getFzView().postToMainThread(new ExecuteScriptTask(this, script));
    }

    protected Context getContext() {
        return getFzView().getContext();
    }

    /**
     * Takes the callback name from params[0]. The player info's toString() is inserted unquoted as
     * the argument, and a missing player gives the literal null. For example, callback "onInfo"
     * with no player produces ";onInfo(null);".
     */
    private void sendPlayerInfo(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String pF = paramsArray.optString(0);
            final String playerInfo = "null";
            PlayerInfo info = getFzView().getObservable().getPlayerInfo();
            evaluateJs(MessageFormat.format(";{0}({1});", pF, info != null ? info.toString() : playerInfo));
        }
    }

    /**
     * Replies false when there is no FzView. An empty callback name sends nothing. For example,
     * callback "cb" with notifications allowed produces ";cb(true);".
     */
    private void sendNotificationsAllowed(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String callbackName;
            callbackName = paramsArray.optString(0);
            boolean isEnabled;
            isEnabled = false;
            FzView view = getFzView();
            if (view != null) {
                isEnabled = view.getController().getNotificationsAllowed();
            }
            if (callbackName != null && callbackName.length() > 0) {
                evaluateJs(";" + callbackName + "(" + Boolean.toString((boolean) isEnabled) + ");");
            }
        }
    }

    /**
     * Same pattern as sendNotificationsAllowed, but reads the pushes-allowed flag. For example,
     * callback "cb" with pushes off produces ";cb(false);".
     */
    private void sendPushesAllowed(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String callbackName;
            callbackName = paramsArray.optString(0);
            boolean isEnabled;
            isEnabled = false;
            FzView view = getFzView();
            if (view != null) {
                isEnabled = view.getController().getPushesAllowed();
            }
            if (callbackName != null && callbackName.length() > 0) {
                evaluateJs(";" + callbackName + "(" + Boolean.toString((boolean) isEnabled) + ");");
            }
        }
    }

    /**
     * Resets the web view scale to 1 first, then builds a URL relative to the service host. News
     * and clans put the location in the path. Any other location goes into the fragment after
     * "?density=...&comeFrom=game", so the host's own path is kept. gameTag is appended directly
     * after comeFrom=game with no separator added. For clans, the user id and name are
     * URI-encoded.
     */
    URI buildLocationUri(Constants.Location location, final String gameTag) throws URISyntaxException, RemoteException {
        getFzView().getControllerMain().applyWebviewScale(1.0F);
        URI setting = new URI(getFzView().getFzService().getHost());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        String extraParams = gameTag != null ? gameTag : "";
        if (location.equals(Constants.Location.PAGE_NEWS)) {
            return setting.resolve(MessageFormat.format(
                    "{0}?density={1}&comeFrom=game{2}", location, metrics.densityDpi, extraParams));
        }
        if (location.equals(Constants.Location.PAGE_CLANS)) {
            String userString = "";
            PlayerInfo playerInfo = getFzView().getObservable().getPlayerInfo();
            if (playerInfo != null) {
                // Scores are turned into a string before formatting, because MessageFormat would
                // print a long with locale grouping, for example 12345 as "12,345".
                userString = MessageFormat.format(
                        "&user_id={0}&user_name={1}&user_scores={2}",
                        Uri.encode(playerInfo.getUserId()).toString(),
                        Uri.encode(playerInfo.getUsername()).toString(),
                        Long.toString(playerInfo.getScores()));
            }
            return setting.resolve(MessageFormat.format(
                    "{0}?density={1}&comeFrom=game{2}{3}", location, metrics.densityDpi, extraParams,
                    userString));
        }
        return setting.resolve(MessageFormat.format(
                "?density={0}&comeFrom=game{1}#{2}", metrics.densityDpi, extraParams, location));
    }

    /**
     * arguments[0] is an array of package names and arguments[1] is the callback name. The reply
     * maps each name to whether an installed launcher activity's package equals it exactly, for
     * example {"com.example.app":true,"foo":false}. A duplicate name overwrites the same key.
     */
    private void checkCanOpenUrls(final JSONArray arguments) {
        try {
            JSONArray array = arguments.getJSONArray(0);
            JSONObject result = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                String url = array.getString(i);

                if (DOMAIN_PATTERN.matcher(url).find()) {

                    // Check whether an installed launcher activity belongs to this package
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    List<ResolveInfo> apps = getContext().getPackageManager()
                            .queryIntentActivities(mainIntent, 0);

                    // Set to false first, so the entry stays false when no launcher activity
                    // matches.
                    result.put(url, false);
                    for (ResolveInfo info : apps) {
                        if (info.activityInfo.packageName.equals(url)) {
                            result.put(url, true);
                        }
                    }
                } else {
                    result.put(url, false);
                }

            }
            // org.json escapes "/" as "\/" in toString(), and the replace turns those back into
            // plain slashes before the JSON is inserted into the script.
            evaluateJs(MessageFormat.format(";{0}({1});", arguments.getString(1),
                    result.toString().replace("\\/", "/")));
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.canOpenUrl unexpected json exception", e);
        }
    }

    /**
     * Replies with the native script version only when the renderer version is above 0, and with 0
     * otherwise. A missing callback name is logged.
     */
    private void checkCanRunNativeScript(final JSONArray paramsArray) {
        try {
            evaluateJs(MessageFormat.format(";{0}({1});", paramsArray.getString(0),
                    NativeHelper.getRendererVersion() > 0 ? DeviceInfo.getNativeScriptVersion() : 0));
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.canRunNativeScript unexpected json exception", e);
        }
    }

    /**
     * The version is joined with string concatenation, so it is printed without locale grouping.
     * An empty callback name sends nothing.
     */
    private void sendRendererVersion(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String name = paramsArray.optString(0);
            int version = NativeHelper.getRendererVersion();
            if (name != null && !name.equals("")) {
                evaluateJs(";" + name + "(" + version + ");");
            }
        }
    }

    /**
     * Hands the script to the hidden controller's own evaluateJs without posting anything from
     * here. A missing script is logged.
     */
    private void executeInInvisibleWebView(final JSONArray paramsArray) {
        try {
            String script = paramsArray.getString(0);
            getFzView().getControllerHidden().evaluateJs(script);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.executeJsInHiddedWebview unexpected json exception", e);
        }
    }

    /**
     * Empty scripts are skipped. The script runs on the main thread through
     * RunScriptIfVisibleTask.
     */
    private void executeInMainWebView(final JSONArray paramsArray) {
        try {
            String script = paramsArray.getString(0);
            if (!TextUtils.isEmpty(script)) {
                getFzView().postToMainThread(new RunScriptIfVisibleTask(this, script));
            }
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.executeJSInMainWebView unexpected json exception", e);
        }
    }

    /**
     * Empty scripts are skipped. The single web view controller either runs the script or queues
     * it.
     */
    private void executeInSingleWebView(final JSONArray paramsArray) {
        try {
            String script = paramsArray.getString(0);
            if (!TextUtils.isEmpty(script)) {
                getFzView().getControllerSingle().runOrQueue(script);
            }
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.executeJsInSingleWebview unexpected json exception", e);
        }
    }

    /**
     * Params are [method, data array, callback name], and optJSONArray gives null when data is
     * absent or not an array. If no observer accepts the call (dispatchGameCall returns false), an
     * existing callback is still answered with null.
     */
    private void handleGameCall(final JSONArray paramsArray) {
        String method = paramsArray.optString(0);
        if (method.length() > 0) {
            JSONArray data = paramsArray.optJSONArray(1);
            String callbackName = paramsArray.optString(2);
            GameCallCallback callback = null;
            if (!TextUtils.isEmpty(callbackName)) {
                callback = new GameCallResultCallback(this, callbackName);
            }
            if (!getFzView().getObservable().dispatchGameCall(method, data, callback)) {
                if (callback != null) {
                    callback.callbackResult(null);
                }
            }
        } else {
            LOGGER.log(Level.SEVERE, "BaseFzViewController.gameCall error: Game call with empty method");
        }
    }

    /**
     * params[0] holds timeout, maxRedirects, domainToStop, trackingUrl and openUrl, and params[1]
     * is the callback name. timeout defaults to 0 through optInt. maxRedirects defaults to 10 only
     * when the key is absent, so an explicit 0 stays 0. openUrl is opened first. On failure, an
     * error is sent and the method stops. With no trackingUrl it replies "{}". Otherwise
     * RedirectFollowTask follows the tracking URL on HttpClient.
     */
    private void openUrlWithTracking(final JSONArray paramsArray) {
        JSONObject params = paramsArray.optJSONObject(0);
        if (params == null) {
            return;
        }
        String resultCallbackName = paramsArray.optString(1);
        int timeout = params.optInt("timeout");
        int maxRedirects;
        if (params.has("maxRedirects")) {
            maxRedirects = params.optInt("maxRedirects");
        } else {
            maxRedirects = 10;
        }
        JSONArray domainsJson = params.optJSONArray("domainToStop");
        ArrayList<String> domainsToStop = null;
        if (domainsJson != null) {
            domainsToStop = new ArrayList<String>(domainsJson.length());
            for (int i = 0; i < domainsJson.length(); i++) {
                domainsToStop.add(domainsJson.optString(i));
            }
        }
        String trackingUrl = params.optString("trackingUrl");
        String openUrl = params.optString("openUrl");
        JsCallback resultCallback = new JsCallback(resultCallbackName);
        if (!TextUtils.isEmpty(openUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(openUrl));
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                resultCallback.sendResult(ErrorFormatter.format(
                        ErrorFormatter.ACTIVITY_NOT_FOUND, ex.getMessage(), ex.getClass().getName()));
                LOGGER.log(Level.SEVERE,
                        "BaseFzViewController.openURLWithTracking failed with exception", ex);
                return;
            } catch (Exception ex) {
                resultCallback.sendResult(ErrorFormatter.format(
                        ErrorFormatter.UNEXPECTED_ERROR, ex.getMessage(), ex.getClass().getName()));
                LOGGER.log(Level.SEVERE,
                        "BaseFzViewController.openURLWithTracking failed with exception", ex);
                return;
            }
            if (TextUtils.isEmpty(trackingUrl)) {
                resultCallback.sendResult("{}");
                return;
            }
            RedirectFollowTask task = new RedirectFollowTask(this,
                    trackingUrl, resultCallback, domainsToStop, maxRedirects, timeout);
            HttpClient.getInstance().execute(task);
        } else {
            resultCallback.sendResult(ErrorFormatter.format(
                    ErrorFormatter.WRONG_ARGUMENTS, "No open url", "WrongArgumentsException"));
        }
    }

    /**
     * Params are [path, JSON data]. The path is resolved against FzView's host before being
     * dispatched to the event controller. Catching Exception also covers a path that URI.resolve
     * rejects.
     */
    private void loadEvent(final JSONArray paramsArray) {
        try {
            String script = paramsArray.getString(0);
            String jsonData = paramsArray.getString(1);
            String uri = getFzView().getHost().resolve(script).toString();
            getFzView().getControllerEvent().dispatchCallback(uri, jsonData);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.loadEvent unexpected exception", e);
        }
    }

    private void showNotificationData(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String htmlContent = paramsArray.optString(0);
            getFzView().getControllerNotification().enqueueData(htmlContent);
        }
    }

    /**
     * Params are [key, callback name, optional "true" for the secure store]. A missing key yields
     * the string "null", and JSONObject.quote turns it into a JavaScript string. For example,
     * callback "cb" produces ;cb("null"); rather than a null value.
     */
    private void persistentStorageGet(final JSONArray paramsArray) {
        try {
            String keyWithPrefix = paramsArray.getString(0);
            String valueStorage;
            if (paramsArray.length() > 2 && "true".equals(paramsArray.getString(2))) {
                valueStorage = PrefsStore.getSecureString(getFzView().getContext(), keyWithPrefix, "null");
            } else {
                valueStorage = PrefsStore.getString(getFzView().getContext(), keyWithPrefix, "null");
            }
            evaluateJs(";" + paramsArray.getString(1) + "(" + JSONObject.quote(valueStorage) + ");");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.persistentStorageGet unexpected json exception", e);
        }
    }

    /**
     * The class name is required. The two optional parameters become null when absent.
     */
    private void runNativeScript(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String className = paramsArray.optString(0);
            String param1 = paramsArray.length() > 1 ? paramsArray.optString(1) : null;
            String param2 = paramsArray.length() > 2 ? paramsArray.optString(2) : null;
            getFzView().getControllerEvent().dispatchScript(className, param1, param2);
        }
    }

    /**
     * With scale 2 and a 400x800 view, the layout becomes 800x1600 with margins of -200 and -400,
     * which centres it. Scaling by 0.5 around the view's default centre pivot then brings it back
     * to 400x800 on screen. Any scale of 1 or less restores MATCH_PARENT (-1), zero margins and a
     * view scale of 1. The method does nothing below API 11, where setScaleX is not available.
     */
    void applyWebviewScale(final float scale) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // Scales above 1 enlarge the layout and shrink the view back so it keeps its on-screen size
        float viewScale = 1;
        if (scale > 1) {
            viewScale = 1 / scale;
        }

        // The check compares only the view scale. Because every scale of 1 or less maps to 1,
        // repeated calls at those scales return here without a new layout pass.
        if (getWebView().getScaleX() == viewScale && getWebView().getScaleY() == viewScale) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getWebView().getLayoutParams();
        params.width = scale > 1 ? (int) (getWebviewWidth() * scale) : -1;
        params.height = scale > 1 ? (int) (getWebviewHeight() * scale) : -1;
        params.leftMargin = scale > 1 ? (getWebviewWidth() - params.width) / 2 : 0;
        params.topMargin = scale > 1 ? (getWebviewHeight() - params.height) / 2 : 0;

        getWebView().setScaleX(viewScale);
        getWebView().setScaleY(viewScale);
        getWebView().setLayoutParams(params);
    }

    /**
     * Params are [text, optional image URI, optional tracking id]. Without an image, a text/plain
     * chooser opens at once. With an image, ShareImageTask runs with the send intent, and the
     * tracking id is used only on that path.
     */
    private void shareData(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String text = paramsArray.optString(0);
            String imageUri = null;
            if (paramsArray.length() > 1) {
                imageUri = paramsArray.optString(1);
            }
            String trackingId = null;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            if (paramsArray.length() > 2) {
                trackingId = paramsArray.optString(2);
            }
            if (imageUri == null || imageUri.length() == 0) {
                sendIntent.setType("text/plain");
                getContext().startActivity(Intent.createChooser(sendIntent, LocalizedMessages.getLocalizedMessage(getContext(), LocalizedMessages.MessageKey.FUNZAY_SHARE_TITLE)));
            } else {
                Uri uri = Uri.parse(imageUri);
                new ShareImageTask(this, uri, trackingId).execute(sendIntent);
            }
        }
    }

    /**
     * String.valueOf turns a null operator name into "null", which is then quoted. For example,
     * callback "cb" produces ;cb("null");.
     */
    private void sendMobileOperator(final JSONArray paramsArray) {
        try {
            String operatorName = DeviceInfo.getOperatorName(getContext());
            evaluateJs(";" + paramsArray.getString(0) + "("
                    + JSONObject.quote(String.valueOf(operatorName)) + ");");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.getOperatorName unexpected json exception", e);
        }
    }

    /**
     * Reads the plain-store key "supportExtra". When the key is unset, the callback receives the
     * quoted string "null".
     */
    private void sendSupportExtra(final JSONArray paramsArray) {
        try {
            String valueStorage = PrefsStore.getString(
                    getFzView().getContext(),
                    "supportExtra","null");
            evaluateJs(";" + paramsArray.getString(0) + "(" + JSONObject.quote(valueStorage) + ");");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "BaseFzViewController.supportExtraGet unexpected json exception", e);
        }
    }

    /**
     * Negative counts are clamped, so -3 is stored under "news_number" and dispatched as 0.
     */
    private void updateNewsCount(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            int value = Math.max(0, paramsArray.optInt(0));
            PrefsStore.putString(getContext(), "news_number",
                    Integer.toString(value));
            getFzView().getObservable().dispatchNewsUpdate(value);
        }
    }

    /**
     * An empty params array is ignored. Otherwise the full array goes to the login task on the
     * main thread.
     */
    private void fbConnect(final JSONArray paramsArray) {
        if (paramsArray.length() == 0) {
            return;
        }
        getFzView().postToMainThread(new FacebookLoginTask(this, paramsArray));
    }

    /**
     * Missing or empty HTML is ignored. Otherwise it replaces the single web view controller's
     * content.
     */
    private void loadHtml(final JSONArray paramsArray) {
        if (paramsArray.length() > 0) {
            String html = paramsArray.optString(0);
            if (!TextUtils.isEmpty(html)) {
                getFzView().getControllerSingle().setContent(html);
            }
        }
    }

    /** Calls a named JavaScript function with a result, if a name was given. */
    class JsCallback {
        private String callbackName;

        public JsCallback(String callbackName) {
            this.callbackName = callbackName;
        }

        /**
         * data is inserted unquoted, so it must already be a JavaScript or JSON literal, and null
         * is sent as null. For example, name "cb" with "{}" produces ";cb({});".
         */
        public void sendResult(String data) {
            if (TextUtils.isEmpty(callbackName)) {
                return;
            }
            String jsonHolder = "null";
            if (data != null) {
                jsonHolder = data.toString();
            }
            String callback = ";" + callbackName + "(" + jsonHolder + ");";
            evaluateJs(callback);
        }
    }
}
