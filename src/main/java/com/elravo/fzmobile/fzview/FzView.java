/*
 * A FrameLayout that stacks several JsWebViews (hidden, event, main, single, loading and
 * notification) inside one wrapper. It pairs each web view with a controller and exposes them to
 * FzController and the helper tasks through package-private getters. initViews builds the tree,
 * binds FzService and creates the push receiver. Attach and detach rebind or tear down the service
 * link, the receiver and the notification controller. Incoming C2DM pushes from the sender funzay
 * are turned into HTML and sent as a script to the hidden controller. Host activity callbacks for
 * pause, resume, the back key and activity results are passed on to the service, the hidden
 * controller and the Facebook session.
 */
package com.elravo.fzmobile.fzview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Observable;
import com.elravo.fzmobile.facebook.FacebookSession;
import com.elravo.fzmobile.fzview.observer.FzObservableImpl;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.service.FzServiceListener;
import com.elravo.fzmobile.util.AppInstallChecker;
import com.elravo.fzmobile.util.PrefsStore;
import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.TouchTransparentWebView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fz games and events main view class.  It's made to be declared in xml layout
 * file.
 *
 */
public final class FzView extends FrameLayout implements Observable<FzObserver> {

    /**
     * Builds an HTML notification body from push extras and sends it to the hidden view as a
     * Notification.notifyCustom script. It receives broadcasts only while registered in
     * onAttachedToWindow.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        private static final String TAG = "FzBroadcastReceiver";
        /**
         * Target size in pixels for the icon. encodeImageResource keeps doubling its sample scale
         * while both sides of the image exceed this value.
         */
        private static final int MAX_THUMBNAIL_DIMENSION = 20; // px

        @Override
        public final void onReceive(final Context context, Intent intent) {
            // Collects the raw message and the title, so their combined hashCode can serve as the
            // notification id in the click scripts.
            StringBuilder hash = new StringBuilder();
            Log.v(TAG, "onReceive: " + intent.getAction());
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {

                // A push passes this gate if it has a message_type extra or comes from sender
                // funzay. Only the funzay branch below fills message, so for any other push
                // message stays empty and nothing is sent.
                if (intent.hasExtra("message_type") ||
                        (intent.hasExtra("sender") &&
                                "funzay".equals(intent
                                        .getStringExtra("sender")))) {

                    String message = "";

                    // convert incoming push to an HTML popup
                    if ((intent.hasExtra("fzmessage") || intent
                            .hasExtra("alert"))
                            && intent
                                    .hasExtra("sender")
                            && "funzay".equals(intent
                                    .getStringExtra("sender"))) {

                        // fzmessage is used instead of alert when both are present.
                        if (intent.hasExtra("fzmessage")) {
                            message = intent.getStringExtra("fzmessage");
                        } else if (intent.hasExtra("alert")) {
                            message = intent.getStringExtra("alert");
                        }
                        // A hash based on the content is used as unique ID
                        hash.append(message);

                        if (intent.hasExtra("title")) {
                            message = "<span style=\"color:red\">"
                                    + intent.getStringExtra("title")
                                    + "</span> " + message;
                        }
                        // The title is appended to the hash even when the extra is absent;
                        // getStringExtra then returns null, and StringBuilder appends the text
                        // null.
                        hash.append(intent.getStringExtra("title"));

                        // if the app to run is defined in the incoming push run the
                        // apk (if is installed)
                        if (intent.hasExtra("package_name")// if
                                                           // popup
                                                           // action
                                                           // is run
                                                           // app
                                && AppInstallChecker.isInstalled(getContext(), intent
                                        .getStringExtra("package_name"))) {
                            // A click on the notification body runs the named package only if it
                            // is installed; otherwise a url extra makes the click open that URL.
                            // Both scripts then hide the notification by the hash id. The values
                            // go through toScriptString so they stay inside the double-quoted
                            // literal.
                            message += "<script>document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"
                                    + "FzClient.runApp(\""
                                    + toScriptString(intent.getStringExtra("package_name"))
                                    + "\");"
                                    + "FzClient.hideNotificationById("
                                    + hash.toString().hashCode()
                                    + ");"
                                    + "});"
                                    + "</script>";
                        } else if (intent.hasExtra("url")) {
                            // if url is defined open url in browser
                            message += "<script>document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"
                                    + "FzClient.openURL(\""
                                    + toScriptString(intent.getStringExtra("url"))
                                    + "\");"
                                    + "FzClient.hideNotificationById("
                                    + hash.toString().hashCode()
                                    + ");"
                                    + "});"
                                    + "</script>";
                        }

                        // if image is defined set it accordingly
                        if (intent.hasExtra("img_uri")) {
                            // if is in form res:// use first image resource with this name
                            // max size 20x20
                            // proportional resize
                            String base64Image = encodeImageResource(
                                    intent.getStringExtra("img_uri"),
                                    context);
                            // encodeImageResource returns an empty string for a non-res URI or on
                            // failure, and then the message gets no icon span.
                            if (!TextUtils.isEmpty(base64Image)) {
                                message = "<span style=\"background:url(data:image/png;base64,"
                                        + base64Image
                                        + ") no-repeat 0 center;position:relative;top:-3px;display:inline-block;"
                                        + "margin:0 3px -10px 7px;width:20px;height:24px;background-size:20px auto;"
                                        + "\"></span>" + message;
                            }
                        }
                    }

                    // Nothing is sent when the push carried no funzay text.
                    if (!TextUtils.isEmpty(message)) {
                        // escape the message for the single-quoted script string
                        getControllerHidden().runOrQueueScript(";Notification.notifyCustom('"
                                + FzController.escapeJs(message)
                                + "');");
                    }
                }
            }
        }

        private String toScriptString(String value) {
            String text = String.valueOf(value);
            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                        || c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private String encodeImageResource(String resourceUri, Context context) {
            Uri uri = Uri.parse(resourceUri);
            // Only res URIs are handled. The first path segment is the resource type and the
            // second is the name, both looked up in the app's package. Any failure inside the try,
            // such as a missing segment or resource, returns an empty string.
            if (uri.getScheme().equalsIgnoreCase("res")) {
                try {
                    List<String> segs = uri.getPathSegments();
                    String imageName = segs.get(1);
                    String imageType = segs.get(0);

                    // compute new size
                    // Decode image size
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // This first decode fills only o.outWidth and o.outHeight, without allocating
                    // pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(
                            getResources(),
                            getResources().getIdentifier(imageName, imageType,
                                    context.getPackageName()), o);

                    // Find the correct scale value. It should be the power of 2.
                    int scale = 1;
                    // The scale doubles while both sides, divided by it, still exceed 20 px. A
                    // 100x80 image goes 1, 2, 4 and stops because 80/4 is 20; the sample size used
                    // is half of that, 2. For a small image the scale stays 1, which gives a
                    // sample size of 0, and BitmapFactory treats that as 1.
                    while (o.outWidth / scale > MAX_THUMBNAIL_DIMENSION
                            && o.outHeight / scale > MAX_THUMBNAIL_DIMENSION) {
                        scale *= 2;
                    }

                    // Decode with inSampleSize
                    o.inJustDecodeBounds = false;
                    o.inSampleSize = scale / 2;
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources()
                            .getIdentifier(imageName, imageType, context.getPackageName()), o);

                    ByteArrayOutputStream bOS = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 87, bOS);
                    // Base64.DEFAULT inserts line breaks, and they are removed so the data URI
                    // stays on one line of CSS.
                    return Base64.encodeToString(bOS.toByteArray(), Base64.DEFAULT).replace("\n",
                            "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "";
                }
            }

            return "";
        }

        public IntentFilter createIntentFilter() {
            String packageName = FzView.this.getContext().getPackageName();
            // Matches C2DM receive broadcasts whose category is this app's package. Priority 10
            // places it ahead of lower-priority receivers of an ordered broadcast.
            IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
            filter.setPriority(10);
            filter.addCategory(packageName);
            return filter;
        }

    }

    /**
     * These equal View's LAYER_TYPE_HARDWARE, NONE and SOFTWARE values and are passed to
     * setLayerType.
     */
    public static final int LAYER_TYPE_HARDWARE = 2;
    public static final int LAYER_TYPE_NONE = 0;
    public static final int LAYER_TYPE_SOFTWARE = 1;
    /**
     * The push click scripts call runApp, openURL and hideNotificationById on an object with this
     * name.
     */
    public static final String JAVASCRIPT_OBJECT_NAME = "FzClient";
    private NotificationReceiver receiver;

    /**
     * Describes whether the view is still attached to window
     */
    private volatile boolean attached = true;

    /**
     * Each web view is paired with the controller of the same name, and initViews sets the
     * controller as its listener. In edit mode the controllers stay null.
     */
    JsWebView webViewHidden;
    JsWebView webViewNotification;
    SingleFzViewController controllerSingle;
    JsWebView webViewSingle;
    JsWebView webViewEvent;
    HiddenFzViewController controllerHidden;
    EventViewController controllerEvent;
    JsWebView webViewLoading;
    LoadingController controllerLoading;
    MainController controllerMain;
    JsWebView webViewMain;
    QueuedWebController controllerNotification;
    private FrameLayout loadingWrapper;
    private ProgressBar progressLoading;
    /**
     * Reference to service interface
     */
    volatile FzServiceInterface fzService;
    volatile Constants.Location currentLocation;
    /**
     * The same connection object is used for every bind and unbind, because unbindService requires
     * the instance that was bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnectionHandler(this);
    /**
     * Created on the main looper in initViews, so runnables posted to it run on the UI thread.
     */
    private Handler handler;
    private FzController controller;

    volatile Constants.Location pendingLocation = null;

    volatile String pendingUrl;

    final Logger logger = Logger.getLogger("FzView");

    private FacebookSession facebook = new FacebookSession();

    /**
     * Written in onLayout and read through getHeightMeasured and getWidthMeasured; volatile so
     * readers on other threads see the latest value.
     */
    private volatile int heightMeasured = 0;

    private volatile int widthMeasured = 0;

    FzObservableImpl observable = new FzObservableImpl();

    /**
     * This one stub is added in registerServiceListener and removed in onDetachedFromWindow.
     */
    private FzServiceListener.Stub serviceListener = new FzServiceCallback(this);

    public FzView(final Context context) {
        super(context);
        // Both constructors build the whole view tree at once and, outside edit mode, bind the
        // service.
        initViews();
    }

    public FzView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Adds new observer to view.
     *
     * @param observer fz view observer
     */
    @Override
    public void addObserver(FzObserver observer) {
        observable.addObserver(observer);
    }

    /**
     * Returns unified API to interact with component
     *
     * @return fz controller
     */
    public FzController getController() {
        return controller;
    }

    /**
     * Provide observable implementation
     * 
     * @return fz view observable implementation
     */

    public FzObservableImpl getObservable() {
        return observable;
    }

    public boolean isAlive() {
        return attached;
    }

    /**
     * Linking callback to facebook authorization session
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view's context must be an Activity; any other context makes the cast throw
        // ClassCastException.
        facebook.onActivityResult((Activity) getContext(), requestCode, resultCode, data);
    }

    /**
     * Forwards back keyevent to controller
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press is offered to closeTopView. If that reports the key unhandled,
        // normal key processing continues.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (getController().closeTopView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Notifies service and hidden view controller on main activity pause
     */
    public void onPause() {
        try {
            // A null fzService, as before the bind completes, skips the service call. A
            // RemoteException from the binder is logged, and the hidden controller is told about
            // the pause in either case.
            if (fzService != null)
                fzService.onPause();
        } catch (RemoteException e) {
            logger.log(Level.SEVERE, "FzService onPause remote exception", e);
        }
        controllerHidden.sendPauseToWebView();
    }

    /**
     * Notifies service and hidden view controller on main activity resume
     */
    public void onResume() {
        try {
            // The service is resumed only when it reports itself paused.
            if (fzService != null && fzService.isPaused())
                fzService.onResume();
        } catch (RemoteException e) {
            logger.log(Level.SEVERE, "FzService onResume remote exception", e);
        }
        controllerHidden.sendResumeToWebView();
    }

    @Override
    public void removeObserver(FzObserver observer) {
        observable.removeObserver(observer);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // Layer types exist only from Honeycomb on, so on earlier versions this does nothing. The
        // null checks let the call run before the child web views are created. Each web view gets
        // the same layer type as the container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setLayerType(layerType, paint);
            if (webViewEvent != null)
                webViewEvent.setLayerType(layerType, paint);
            if (webViewLoading != null)
                webViewLoading.setLayerType(layerType, paint);
            if (webViewMain != null)
                webViewMain.setLayerType(layerType, paint);
            if (webViewHidden != null)
                webViewHidden.setLayerType(layerType, paint);
            if (webViewNotification != null)
                webViewNotification.setLayerType(layerType, paint);
            if (webViewSingle != null)
                webViewSingle.setLayerType(layerType, paint);
        }
    }

    /**
     * Sets static application-level reference to view.
     * @param flag true to set application-level link to view. false to clean application-level link
     */
    public void setShareable(boolean flag) {
        // Passing false clears the static reference held by NativeHelper, which closeTopView also
        // uses as its last fallback.
        NativeHelper.setView(flag ? this : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // attached starts true because initViews has already bound the service, so only a
            // re-attach after onDetachedFromWindow binds again. The receiver is registered on
            // every attach and accepts broadcasts only from senders holding the C2DM SEND
            // permission.
            if (!attached) {
                attached = true;
                getContext().bindService(new Intent(getContext(), FzService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
            getContext().registerReceiver(
                    receiver,
                    receiver.createIntentFilter(),
                    "com.google.android.c2dm.permission.SEND", null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Cleared first, so isAlive reports false during teardown. The steps below undo the
            // service listener, bind, receiver and notification controller set up earlier.
            // Unregister errors are ignored, for the case where the receiver was not registered.
            attached = false;
            try {
                if (fzService != null)
                    fzService.removeListener(serviceListener);
            } catch (RemoteException e) {
                // ignore
            }
            getContext().unbindService(serviceConnection);
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                //ignore
            }
            controllerNotification.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Lays out every child over the given bounds and stores the measured size
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInEditMode()) {
            return;
        }
        for (int cx = 0; cx < getChildCount(); cx++) {
            View view = getChildAt(cx);
            // Each child fills the whole view, so the children overlap. r - l and b - t turn
            // parent coordinates into this view's own width and height.
            view.layout(0, 0, r - l, b - t);
        }

        widthMeasured = getMeasuredWidth();
        heightMeasured = getMeasuredHeight();
    }

    /**
     * Typesafe getter to event controller
     * @return link to event controller
     */
    EventViewController getControllerEvent() {
        return controllerEvent;
    }

    /**
     * Typesafe getter to hidden view controller
     * @return link to hidden view controller
     */
    HiddenFzViewController getControllerHidden() {
        return controllerHidden;
    }

    /**
     * Typesafe getter to loading view controller
     * @return link to loading view controller
     */
    LoadingController getControllerLoading() {
        return controllerLoading;
    }

    /**
     * Typesafe getter to main view controller
     * @return link to main view controller
     */
    MainController getControllerMain() {
        return controllerMain;
    }

    /**
     * Typesafe getter to notification view controller
     * @return link to notification view controller
     */
    QueuedWebController getControllerNotification() {
        return controllerNotification;
    }

    /**
     * Typesafe getter to single-event view controller
     * @return link to single-event view controller
     */
    SingleFzViewController getControllerSingle() {
        return controllerSingle;
    }

    /**
     * Typesafe getter to service implementation interface
     * @return link to service implementation interface
     */
    FzServiceInterface getFzService() {
        return fzService;
    }

    /**
     * Measured height getter
     * @return measured height
     */
    int getHeightMeasured() {
        return heightMeasured;
    }

    /**
     * Typesafe getter to service API host
     * @return link to service API host
     */
    public URI getHost() {
        // Builds a URI from the service's host string. Any failure, including a null fzService or
        // a malformed string, is logged and returns null.
        URI uri;
        try {
            uri = new URI(fzService.getHost());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected exception at FzView.getHost", e);
            uri = null;
        }
        return uri;
    }

    /**
     * Typesafe getter to event web view
     * @return link to event web view
     */
    JsWebView getWebViewEvent() {
        return webViewEvent;
    }

    JsWebView getWebViewHidden() {
        return webViewHidden;
    }

    JsWebView getWebViewLoading() {
        return webViewLoading;
    }

    JsWebView getWebViewMain() {
        return webViewMain;
    }

    /**
     * Typesafe getter to notification web view
     * @return link to notification web view
     */
    JsWebView getWebViewNotification() {
        return webViewNotification;
    }

    JsWebView getWebViewSingle() {
        return webViewSingle;
    }

    View getLoadingWrapper() {
        return loadingWrapper;
    }

    ProgressBar getProgressLoading() {
        return progressLoading;
    }

    /**
     * Measured width getter
     * @return measured width
     */
    int getWidthMeasured() {
        return widthMeasured;
    }

    void postToMainThread(Runnable r) {
        // Always posts, even when called on the main thread, so the runnable runs later instead of
        // inline. runOnUiThread behaves the same way.
        handler.post(r);
    }

    void runOnUiThread(Runnable r) {
        postToMainThread(r);
    }

    /**
     * Start funzay component on {@link Constants.Location#PAGE_EMPTY} with no alternative message
     */
    void showFunzay() {
        showFunzayWithMessage(null, null);
    }

    /**
     * Start funzay component on defined location and no alternative message
     */
    void showFunzayAt(Constants.Location location) {
        showFunzayWithMessage(location, null);
    }

    FacebookSession getFacebook() {
        return facebook;
    }

    /**
     * Start funzay component on defined location with alternative message
     */
    void showFunzayWithMessage(Constants.Location location, String alternativeMessage) {
        // A null location falls back to PAGE_EMPTY. The task is posted through View.post, so it
        // runs on the UI thread after this call returns.
        if (location == null) {
            location = Constants.Location.PAGE_EMPTY;
        }
        post(new ShowFunzayTask(this, location, alternativeMessage));
    }

    void showNews() {
        // News is opened by posting a HandleBackTask to this view.
        post(new HandleBackTask(this));
    }

    /**
     * Creates child views and controllers and binds to the service
     */
    private void initViews() {
        controller = new FzController(this);

        FrameLayout wrapper = new FrameLayout(getContext());
        addView(wrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        handler = new Handler(Looper.getMainLooper());

        // Children are added in this order, and later ones draw on top: hidden, event, main,
        // single, the loading wrapper with its web view and centred progress bar, and finally the
        // notification view, which is a TouchTransparentWebView.
        webViewHidden = new JsWebView(getContext());
        webViewHidden.setVisibility(View.INVISIBLE);
        wrapper.addView(webViewHidden, frameParams);

        webViewEvent = new JsWebView(getContext());
        webViewEvent.setVisibility(View.INVISIBLE);
        wrapper.addView(webViewEvent, frameParams);

        webViewMain = new JsWebView(getContext());
        webViewMain.setVisibility(View.INVISIBLE);
        wrapper.addView(webViewMain, frameParams);

        webViewSingle = new JsWebView(getContext());
        webViewSingle.setVisibility(View.INVISIBLE);
        wrapper.addView(webViewSingle, frameParams);

        loadingWrapper = new FrameLayout(getContext());
        loadingWrapper.setVisibility(View.INVISIBLE);
        wrapper.addView(loadingWrapper, frameParams);

        webViewLoading = new JsWebView(getContext());
        loadingWrapper.addView(webViewLoading, frameParams);

        progressLoading = new ProgressBar(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingWrapper.addView(progressLoading, params);

        webViewNotification = new TouchTransparentWebView(getContext());
        webViewNotification.setVisibility(View.INVISIBLE);
        wrapper.addView(webViewNotification, frameParams);

        // Layout previews stop here with bare web views and no controllers, service or receiver,
        // which is why the lifecycle methods check isInEditMode.
        if (isInEditMode())
            return;

        controllerEvent = new EventViewController(this);
        controllerMain = new MainController(this);
        controllerHidden = new HiddenFzViewController(this);
        controllerNotification = new QueuedWebController(this);
        controllerLoading = new LoadingController(this);
        controllerSingle = new SingleFzViewController(this);

        webViewEvent.setListener(controllerEvent);
        webViewMain.setListener(controllerMain);
        webViewHidden.setListener(controllerHidden);
        webViewNotification.setListener(controllerNotification);
        webViewSingle.setListener(controllerSingle);

        // start service if not started and add listener
        Intent intent = new Intent(getContext(), FzService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The receiver is created here but registered only in onAttachedToWindow.
        receiver = new NotificationReceiver();

        // Every view starts with a software layer, which also applies to the child web views
        // created above.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * Tries to register callback in service
     */
    final void registerServiceListener() {
        try {
            // fzService must already be set when this is called. Only RemoteException is caught
            // and logged.
            fzService.addListener(serviceListener);
        } catch (RemoteException ex) {
            logger.log(Level.SEVERE, "RemoteException occured while addition of listener", ex);
        }
    }

    /**
     * Sends currently stored push token to webview controller if any
     */
    final void sendStoredPushToken() {
        String token = PrefsStore.getString(getContext(), "push_token", null);
        if (token != null) {
            // The stored token is sent to the web view and then removed, so each saved token is
            // forwarded only once.
            getController().updatePushToken(token);
            PrefsStore.remove(getContext(), "push_token");
        }
    }

}
