/*
 * Runs a background Android service that keeps a client session with a remote host and relays push
 * notification state to bound listeners. onStartCommand loads Settings from the intent or from
 * saved preferences, optionally applies a debug configuration read from a file in device storage,
 * picks a preference store for the host, and starts or restarts a worker thread that runs run().
 * The worker loops while its loop flag holds true: it tries to log in with exponential backoff
 * until authorized, then reports new push tokens, and it waits when the network is down or the
 * service is paused. Notification launch intents take a separate path that opens an app or URL,
 * queues the push id for confirmation and stops the service. State, flags and the listener list
 * are shared between the service thread, binder calls and the worker.
 */
package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.ServiceLogHandler;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.common.ValueHolder;
import com.elravo.fzmobile.exceptions.ServiceException;
import com.elravo.fzmobile.fzudid.FzudidStorage;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.util.AppInstallChecker;
import com.elravo.fzmobile.util.DeviceInfo;
import com.elravo.fzmobile.util.PrefsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FzService extends Service implements Runnable {
  public static final String SETTINGS_KEY = "ServiceSettings";

  static final String TEST_FILE_TAG = "ictest";
  private static final String CONNECTIVITY_CHANGE_ACTION =
      "android.net.conn.CONNECTIVITY_CHANGE";

  /**
   * Caps the login retry delay and bounds each wait for a connectivity change.
   */
  private static final long WAIT_TIMEOUT_MS = 50000;
  private static final long BASE_DELAY_MS = 1000;

  private static final String COOKIE_KEY = "cookie";
  private static final String HOST_KEY = "host";
  private static final String ENABLED_KEY = "enabled";
  private static final String PUSHES_CONFIRM_KEY = "pushesConfirm";
  private static final String PUSH_CLIENT_TOKEN_KEY = "pushClientToken";

  /**
   * While false, the worker blocks on pauseLock instead of doing network work; restart() replaces
   * the holder with a fresh true one.
   */
  volatile ValueHolder networkFlag = new ValueHolder(true);
  final Object pauseLock = new Object();
  /**
   * Each worker copies the current holder into threadFlagLocal at start, so setting this holder
   * false stops only the thread that holds it, even after restart() installs a new holder.
   */
  volatile ValueHolder loopFlag = new ValueHolder(true);

  /**
   * Holds the loop flag of the running worker thread, so a stopped worker keeps reading its own
   * false flag rather than the new one.
   */
  private final ThreadLocal threadFlagLocal = new ThreadLocal();

  private volatile long retryDelayMs;
  private volatile Thread workerThread;

  private volatile Settings settings;

  private final FzServiceInterface.Stub binder = new FzServiceBinder(this);

  /**
   * Copy-on-write lets the worker iterate listeners while other threads add or remove them,
   * without locking.
   */
  List listeners = new CopyOnWriteArrayList();

  final Logger logger = Logger.getLogger("FzService");
  private Handler logHandler = null;

  private JSONObject testConfig;

  private final BroadcastReceiver connectivityReceiver =
      new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
          logger.log(Level.FINE, "Network state is changed");
          // Wakes a worker that is waiting for the network, so it rechecks connectivity at once
          // instead of after the full timeout.
          synchronized (networkLock) {
            networkLock.notifyAll();
          }
        }
      };

  final Object networkLock = new Object();

  /**
   * Keeps shutdown() from unregistering the receiver twice, which would throw.
   */
  private volatile boolean receiverRegistered;

  public FzService() {
    testConfig = new JSONObject();
  }

  /**
   * Setting the flag false and interrupting ends the worker loop; the interrupt wakes it from a
   * wait on pauseLock or networkLock.
   */
  public void shutdown() {
    if (state != State.NOT_STARTED) {
      this.loopFlag.set(false);
      workerThread.interrupt();
      setState(State.NOT_STARTED);
      logger.log(Level.INFO, "Service finished");
    }
    if (receiverRegistered) {
      unregisterReceiver(connectivityReceiver);
      receiverRegistered = false;
    }
    if (logHandler != null) {
      Logger.getLogger("").removeHandler(logHandler);
    }
  }

  public IBinder onBind(Intent intent) {
    return binder;
  }

  public void onCreate() {
    super.onCreate();

    // Before Lollipop the CookieManager needs a CookieSyncManager instance; session cookies left
    // from an earlier process are cleared here.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.createInstance(getApplicationContext()).sync();
      CookieManager.getInstance().removeSessionCookie();
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(CONNECTIVITY_CHANGE_ACTION);
    registerReceiver(connectivityReceiver, filter);
    receiverRegistered = true;
  }

  public void onDestroy() {
    super.onDestroy();
    shutdown();
  }

  /**
   * Picks what to open: the named package when installed, otherwise an http or https url,
   * otherwise this app's own launch activity.
   */
  private void handleLaunchIntent(Intent intent) {
    Intent launchIntent = null;

    if (intent.hasExtra("package_name")
        && AppInstallChecker.isInstalled(this, intent.getStringExtra("package_name"))) {
        launchIntent = getPackageManager().getLaunchIntentForPackage(
            intent.getStringExtra("package_name")
        );
    } else if (intent.hasExtra("url")
        && (intent.getStringExtra("url").startsWith("http://")
        || intent.getStringExtra("url").startsWith("https://"))) {
      launchIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse(intent.getStringExtra("url"))
      );
      launchIntent.addFlags(
          Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
      );
    } else {
      launchIntent = getPackageManager().getLaunchIntentForPackage(
          getBaseContext().getPackageName()
      );
    }

    launchIntent.addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
    );

    // These keys only steer this method, so they are removed and the remaining extras are passed
    // on to the launched activity.
    List unusedExtras = Arrays.asList(new String[] {"_PK", "url", "package_name"});
    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    for (String extrasKey : (List<String>) unusedExtras) {
      if (extras.containsKey(extrasKey)) {
        extras.remove(extrasKey);
      }
    }

    if (!extras.isEmpty()) {
      launchIntent.putExtras(extras);
    }

    startActivity(launchIntent);

    // Push ids are appended as a comma-separated list, e.g. empty then "A" gives "A", and "A" then
    // "B" gives "A, B"; PushConfirmTask is started to send them.
    if (intent.hasExtra("_PK")) {
      String _pk = intent.getStringExtra("_PK");
      String pushesConfirm =
          PrefsStore.getString(this, PUSHES_CONFIRM_KEY, "");
      String separator = "";
      if (!pushesConfirm.equals("")) {
        separator = pushesConfirm + ", ";
      } else {
        separator = pushesConfirm;
      }
      pushesConfirm = separator + _pk;
      PrefsStore.putString(
        this, PUSHES_CONFIRM_KEY, pushesConfirm
      );
      startWorker();
    }
    // A launch intent never starts the worker loop, so the service stops itself once the activity
    // is started.
    stopSelf();
  }

  private void startWorker() {
    new Thread(new PushConfirmTask(this)).start();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    if (intent != null && intent.getAction() != null
        && "com.elravo.fzmobile.c2dm.intent.LAUNCH".equals(intent.getAction())) {
        handleLaunchIntent(intent);
        return Service.START_NOT_STICKY;
    }

    // Starts a push confirmation task on every start command, so queued push ids are sent even
    // without a new launch intent.
    startWorker();
    loadSettings(intent);
    // Without settings from the intent or from storage the service cannot find a host, so nothing
    // else starts.
    if (settings == null) {
      return Service.START_NOT_STICKY;
    }
    try {
      PushRegistrar.checkManifest(getApplicationContext());
    } catch (Exception e) {
      if (settings.getGameValuesProvider().isGcmEnabled()) {
        logger.log(Level.SEVERE, "AndroidManifest not properly configured for GCM", e);
      }
    }
    loadTestFile();
    // The debug config is honoured only when its enabled key is true; otherwise it is cleared, so
    // getHost() ignores any host in the file.
    if (testConfig.optBoolean(ENABLED_KEY)) {
      applyCookies();
      setupLogging();
      // Clearing the server flag makes notifyPushTokenUpdated() send the push token again to the
      // debug host.
      PushRegistrar.setRegisteredOnServer(getBaseContext(), false);
      logger.log(Level.SEVERE, "Warning! IC SDK works in debug mode.");
      Toast.makeText(this, "Warning! IC SDK works in debug mode. Server " +
              getHost(), Toast.LENGTH_LONG).show();
    } else {
      testConfig = new JSONObject();
    }

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(testConfig.optBoolean(ENABLED_KEY));
    }

    // A new start command resets the login backoff to its base delay.
    this.retryDelayMs = BASE_DELAY_MS;

    if ((getHost() != null) && (getHost().toString().length() > 0)) {
      // Any host other than production gets its own preference store, named from the hash of its
      // URI string, so data for different hosts is kept apart.
      if (!Constants.HOST_URI_PRODUCTION.toString().equals(getHost().toString())) {
        PrefsStore.switchStorage(getBaseContext(),
            "fzstorage_" + Integer.toHexString(getHost().toString().hashCode()));
      } else {
        PrefsStore.useDefaultStorage(getBaseContext());
      }
      // A second start command with a running worker stops it and starts a new one, so changed
      // settings take effect.
      if (state == State.NOT_STARTED) {
        startCore();
      } else {
        restart();
      }
    }

    return Service.START_NOT_STICKY;
  }

  /**
   * Worker thread body; it runs until the loop flag captured here turns false.
   */
  public void run() {
    this.threadFlagLocal.set(this.loopFlag);
    this.retryDelayMs = BASE_DELAY_MS;

    // Storage is set up for the current host before any login attempt.
    FzudidStorage.init(this, getHost());

    setupGcm();
    while (((Boolean) ((ValueHolder) this.threadFlagLocal.get()).get()).booleanValue()) {
      // The network check runs on each pass, so a lost connection is noticed between attempts.
      if (((Boolean) this.networkFlag.get()).booleanValue()) {
        if (isNetworkAvailable()) {
          try {
            switch (state) {
              case AUTHORIZED:
                notifyPushTokenUpdated();
                break;
              case NOT_AUTHORIZED:
                tryAuthorize();
                break;
            }
          } catch (RuntimeException re) {
            logger.log(Level.SEVERE, "Unexpected exception at Core.run", re);
          }

          // A pause of ten seconds between passes, also after a failed login that has already
          // slept for its backoff.
          DeviceInfo.sleep(10000L);
        } else {
          notifyError(5);
          logger.log(Level.WARNING, "Network is anawailable");
          synchronized (this.networkLock) {
            try {
              // Waits up to 50 s or until the connectivity receiver calls notifyAll, then checks
              // again.
              this.networkLock.wait(WAIT_TIMEOUT_MS);
            } catch (InterruptedException ie) {
            }
          }
        }
      } else {
        logger.log(Level.INFO, "Service thread paused");
        synchronized (this.pauseLock) {
          try {
            // Waits with no timeout; only a notify on pauseLock or an interrupt from shutdown() or
            // restart() wakes it.
            this.pauseLock.wait();
          } catch (InterruptedException ie) {
          }
        }
        logger.log(Level.INFO, "Service thread resumed");
      }
    }
    logger.log(Level.INFO, "Service thread stopped");
  }

  /**
   * Login attempt; only ServiceException and IOException take the backoff path.
   */
  private void tryAuthorize() {
    boolean success = false;

    try {
      if ((getHost() == null) || (getHost().toString().length() == 0)) {
        throw new ServiceException("Host not specified");
      }
      // The early returns below leave without the backoff, so the worker simply tries again on its
      // next pass.
      if (PrefsStore.getString(getBaseContext(), "inGamePlayerId", "")
          .length() == 0) {
        logger.log(Level.INFO, "Failed to authorize, because support id is not installed");
        return;
      }
      if ((!FzudidStorage.supported) &&
          (DeviceInfo.getUdid(this) == null) &&
          (DeviceInfo.getFallbackUdid(this) == null)) {
        logger.log(Level.INFO, "Failed to authorize, because fzudid not supported and udid is null");
        return;
      }
      logger.log(Level.FINE, "Trying to log in");
      new SessionInitializer(getApplicationContext(),
          this.settings.getGameValuesProvider())
          .initialize(getHost());

      this.retryDelayMs = BASE_DELAY_MS;
      // Checked under the same lock that restart() uses to clear the flag, so a worker stopped
      // mid-login cannot mark the service AUTHORIZED.
      synchronized (this) {
        if (!((Boolean) ((ValueHolder) this.threadFlagLocal.get()).get()).booleanValue()) {
          return;
        }
        setState(State.AUTHORIZED);
      }

      for (FzServiceListener listener : (List<FzServiceListener>) this.listeners) {
        try {
          listener.onInit();
        } catch (RemoteException ex) {
          logger.log(Level.SEVERE, "Unexpected exception", ex);
        }
      }
      logger.log(Level.FINE, "Log in succeed");
      success = true;
    } catch (ServiceException se) {
      notifyError(2);
      logger.log(Level.WARNING, "Failed to authorize", se);
    } catch (IOException ioe) {
      notifyError(4);
      logger.log(Level.INFO, "Failed to authorize due to IOError", ioe);
    }
    // The delay doubles after each failure and is capped: 1000, 2000, 4000, ..., 32000, then 64000
    // becomes 50000 ms.
    if (!success) {
      DeviceInfo.sleep(this.retryDelayMs);
      this.retryDelayMs *= 2;
      this.retryDelayMs = Math.min(this.retryDelayMs, WAIT_TIMEOUT_MS);
    }
  }

  /**
   * Acts only when the device holds a push registration not yet marked as sent to the server, and
   * then tells listeners each time the worker runs this while authorized.
   */
  private void notifyPushTokenUpdated() {
    Context baseContext = getBaseContext();
    if ((!PushRegistrar.isRegistered(baseContext))
        || (PushRegistrar.isRegisteredOnServer(baseContext))) {
      return;
    }
    PrefsStore.putString(baseContext,
        "push_token",
        PushRegistrar.getRegistrationId(baseContext));

    for (FzServiceListener listener : (List<FzServiceListener>) this.listeners) {
      try {
        listener.onPushTokenUpdated();
      } catch (RemoteException ex) {
        logger.log(Level.SEVERE, "Unexpected exception", ex);
      }
    }
  }

  /**
   * A host from the debug config wins; when it is absent, empty or malformed, the host from
   * settings is used.
   */
  final URI getHost() {
    URI host = loadTestHost();
    if ((host == null) && (this.settings != null)) {
      host = this.settings.getHost();
    }
    return host;
  }

  private URI loadTestHost() {
    URI host = null;
    try {
      if (this.testConfig.has(HOST_KEY)) {
        String hostString = this.testConfig.getString(HOST_KEY);
        if (hostString.equals("")) {
          return host;
        }
        host = new URI(hostString);
        return host;
      }
    } catch (JSONException je) {
    } catch (URISyntaxException ue) { //new URI
      logger.log(Level.WARNING, "Wrong syntax of host in testic file");
      return null;
    }
    return host;
  }

  final boolean isNetworkAvailable() {
    try {
      ConnectivityManager cm =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;

      // Needs an active network that is both connected and available; a missing
      // ConnectivityManager counts as offline.
      return (activeNetwork != null)
          && (activeNetwork.isConnected()) && (activeNetwork.isAvailable());
    } catch (SecurityException e) {
      logger.log(Level.WARNING, "Need to be permission ACCESS_NETWORK_STATE added in Manifest");
    }
    // Without ACCESS_NETWORK_STATE the network is assumed available, so the worker does not wait
    // forever.
    return true;
  }

  private void loadSettings(Intent intent) {
    Settings intentSettings = intent != null
        ? (Settings) intent.getSerializableExtra("KEY_SETTINGS")
        : null;
    if (intentSettings == null) {
      try {
        this.settings = (Settings) PrefsStore.readObject(
            getApplicationContext(), SETTINGS_KEY);
      } catch (FileNotFoundException e) {
        logger.log(Level.SEVERE, "Could not find service setting when the file should exist", e);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Unexpected exception while loading service settings", e);
      }
    } else {
      // The intent's settings are saved as a snapshot of the game values so a later start without
      // extras can read them back from storage.
      GameValuesSnapshot snapshot = new GameValuesSnapshot(intentSettings
          .getGameValuesProvider());
      Settings settingsForSave = new Settings(snapshot);
      PrefsStore.writeObject(getApplicationContext(),
          SETTINGS_KEY, settingsForSave);
      this.settings = intentSettings;
      logger.log(Level.FINE, "settings for intent " + snapshot);
    }
  }

  private void loadTestFile() {
    File storageDirectory = null;
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      storageDirectory = Environment.getExternalStorageDirectory();
    } else {
      storageDirectory = Environment.getDataDirectory();
    }

    // When the first choice of directory is missing or unreadable, the app-specific external or
    // internal files directory is tried instead.
    if ((storageDirectory == null) ||
        (!storageDirectory.isDirectory()) ||
        (!storageDirectory.canRead())) {
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        storageDirectory = getExternalFilesDir(null);
      } else {
        storageDirectory = getFilesDir();
      }
    }
    if ((storageDirectory != null) && (storageDirectory.isDirectory())) {
      File[] listOfTestFiles = storageDirectory.listFiles(new TestFileFilter(this));

      if ((listOfTestFiles != null) && (listOfTestFiles.length > 0)) {
        // Only the first file that TestFileFilter accepts is read; on a read or parse error the
        // config falls back to an empty object.
        File testFile = listOfTestFiles[0];
        String configText;
        try {
          configText = FileUtils.readFileToString(testFile);

          this.testConfig = new JSONObject(configText);
          return;
        } catch (IOException e) {
          logger.log(Level.SEVERE, "IoError occured while loading test file");
        } catch (JSONException e) {
          logger.log(Level.SEVERE, "Could not parse test file");
        }
      }
    }
    this.testConfig = new JSONObject();
  }

  /**
   * Each cookie entry with both name and value is set for the host URL as "name=value"; other
   * entries are skipped.
   */
  private void applyCookies() {
    if (getHost() == null) {
      return;
    }

    if (this.testConfig.has(COOKIE_KEY)) {
      JSONArray cookies = this.testConfig.optJSONArray(COOKIE_KEY);
      if ((cookies == null) || (cookies.length() <= 0)) {
        return;
      }
      for (int i = 0; i < cookies.length(); i++) {
        JSONObject cookieConfig = cookies.optJSONObject(i);
        if ((cookieConfig != null) &&
            (cookieConfig.has("name")) &&
            (cookieConfig.has("value"))) {
          CookieManager.getInstance()
              .setCookie(getHost().toString(),
              MessageFormat.format(
                  "{0}={1}", new Object[] {
                  cookieConfig
                      .optString("name"),
                  cookieConfig
                      .optString("value")
                  }
              ));
        }
      }
    }
  }

  private void setupGcm() {
    // A custom sender id is stored when present; otherwise, with GCM enabled, the built-in id is
    // stored.
    String senderId = settings.getGameValuesProvider().getCustomGcmSenderID();
    Context context = getBaseContext();
    if ((senderId != null) && (!senderId.equals(""))) {
      PrefsStore.putString(context, "gcm_sender_id", senderId);
    } else if (settings.getGameValuesProvider().isGcmEnabled()) {
      senderId = "YOUR_GCM_SENDER_ID";
      PrefsStore.putString(context, "gcm_sender_id", senderId);
    }

    if (!settings.getGameValuesProvider().isGcmEnabled()) {
      return;
    }

    // Registration is requested only once; an unsupported device is logged and no request is sent.
    if (!PushRegistrar.isRegistered(context)) {
      try {
        PushRegistrar.checkDevice(context);
      } catch (UnsupportedOperationException e) {
        logger.log(Level.SEVERE, "This device don't support GCM or ADM. Register request wasn't be sended.", e);
        return;
      }
      PushRegistrar.register(context, senderId);
    }
  }

  /**
   * The old worker stops on its own flag; fresh holders then let the new worker run without being
   * affected by the old one.
   */
  private void restart() {
    synchronized (this) {
      this.loopFlag.set(false);
    }
    this.workerThread.interrupt();
    this.loopFlag = new ValueHolder(true);
    this.networkFlag = new ValueHolder(true);
    startCore();
  }

  private void notifyError(int error) {
    for (FzServiceListener listener : (List<FzServiceListener>) this.listeners) {
      try {
        listener.onError(error);
      } catch (RemoteException ex) {
        logger.log(Level.SEVERE, "Unexpected exception on send error code", ex);
      }
    }
  }

  /**
   * Drops every root handler except one whose toString is "JSLOGGER", then routes all levels to a
   * ServiceLogHandler; log_enabled is false when absent or not boolean.
   */
  private void setupLogging() {
    Logger jsLogger = Logger.getLogger("");
    for (Handler logHandler : jsLogger.getHandlers()) {
      if (!logHandler.toString().equals("JSLOGGER")) {
        jsLogger.removeHandler(logHandler);
      }
    }
    jsLogger.setLevel(Level.ALL);
    Boolean logEnabled = false;

    try {
      if (testConfig.has("log_enabled") && testConfig.getBoolean("log_enabled")) {
        logEnabled = true;
      }
    } catch (JSONException jse) {
      logEnabled = false;
    }
    logHandler = new ServiceLogHandler(logEnabled, this);
    logHandler.setLevel(Level.ALL);
    jsLogger.addHandler(logHandler);
  }

  /**
   * NOT_STARTED holds before startCore() and after shutdown(); AUTHORIZED is set only by a
   * successful login of a worker that is still running.
   */
  enum State {
    AUTHORIZED,

    NOT_AUTHORIZED,

    NOT_STARTED;
  }

  volatile State state = State.NOT_STARTED;
  private void setState(State st) {
    this.state = st;
  }

  /**
   * Every new worker begins NOT_AUTHORIZED, so it logs in again before reporting push tokens.
   */
  private void startCore() {
    setState(State.NOT_AUTHORIZED);
    this.loopFlag.set(true);
    this.networkFlag.set(true);
    this.workerThread = new Thread(this);
    this.workerThread.start();
    logger.log(Level.INFO, "Service started");
  }

  /**
   * Has no effect.
   */
  @Deprecated
  public void reset() {}
}
