/*
 * Acts as the central hub of an Android SDK: the constructor builds the user, settings, stats and
 * A/B test objects, and Init(Activity) registers the singleton, starts connection tracking and
 * begins loading remote settings. Feature modules and one payment backend are created by
 * reflection from fixed class names, so only modules that are present on the classpath come to
 * life. Registered services then receive every lifecycle, settings, user and event callback as a
 * broadcast. A settings state (WAITING, LOADING, LOADED, FAILED) controls event delivery: events
 * recorded before LOADED are queued and flushed in OnSettingsUpdated, and a FAILED load is retried
 * when the internet returns, on a new session or on the next event. Values persist in
 * SharedPreferences and encoded cache files, and the conversion data and advertising ID are sent
 * to the server only when their hash differs from the stored one.
 */
package com.elravo.giservices;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.elravo.giservices.abtest.GIABTestManager;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPurchaseValidator;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.settings.GISettingsListener;
import com.elravo.giservices.settings.SettingsLoader;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.ConnectionMonitor;
import com.elravo.giservices.utils.GIAdvertisingIDProvider;
import com.elravo.giservices.utils.GIAdvertisingIDProviderListener;
import com.elravo.giservices.utils.GIDownloadQueue;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;
import com.elravo.giservices.utils.InternetReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class GIServices implements GIAdvertisingIDProviderListener
{
  /**
   * Event prefixes that recordEventInternal stamps onto each event through SetPrefix, one per
   * public Record*Event entry point.
   */
  public final String mEventPrefixCustom = "c";
  public final String mEventPrefixGame = "g";
  public final String mEventPrefixInner = "a";
  @Deprecated public final String mEventPrefixDWH = "d";
  /**
   * Set only by Init and cleared by OnDestroy. The constructor and Init both refuse to run while
   * it is non-null, so only one live hub exists between Init and OnDestroy.
   */
  private static GIServices instance;
  private ConnectionMonitor connectionMonitor = null;
  private GIPay pay = null;
  private GIAdvertisingIDProvider advIdProvider = null;
  private Application application = null;
  private Activity activity = null;
  private boolean loadingEnabled = false;
  private String lastNetwork = "";
  /**
   * Seconds to add to the local epoch-second clock to get server time. SetServerTime computes it,
   * and GetServerTime applies it.
   */
  protected long serverTimeDiff = 0;
  private GIServicesListener listener = null;
  /**
   * Last campaign id resolved by WithConversion. SetListener replays it, so a listener attached
   * late still gets OnCampaignLoaded.
   */
  private String campaign = null;

  /**
   * Guards reads and writes of conversionData, which WithConversion, WithConversionFailed,
   * GetConversionData and SetListener may run on different threads.
   */
  private final Object conversionLock = new Object();
  /**
   * Null until WithConversion or WithConversionFailed runs. After that it is never null, because a
   * null input is replaced by an empty map.
   */
  private Map<String, String> conversionData = null;
  /**
   * Same null-to-empty rule as conversionData, set by OnAppOpenAttribution and replayed by
   * SetListener.
   */
  private Map<String, String> appOpenAttribution = null;

  /**
   * Holds at most one service per concrete class (see addService). Broadcast loops iterate over
   * the copy from GetServices rather than this list.
   */
  private List<GIService> services = new LinkedList<>();
  /**
   * These three lists record what has been broadcast so far, so postConfigureService can replay it
   * to a service created later. OnReconfigured empties them.
   */
  private List<Pair<String, JSONObject>> activeIntegrations = new LinkedList<>();
  private List<String> prerollEnabled = new LinkedList<>();
  private List<JSONObject> incentives = new LinkedList<>();

  /**
   * Moves WAITING → LOADING in Init, LOADING → LOADED or FAILED through
   * OnSettingsUpdated/OnSettingsFailed, and FAILED → LOADING again in TryToInit or
   * recordEventInternal.
   */
  enum SettingsState
  {
    SS_WAITING, SS_LOADED, SS_FAILED, SS_LOADING
  }

  private Context context;
  /**
   * Events recorded while settings are not LOADED. The list is synchronized on itself and drained
   * by OnSettingsUpdated.
   */
  private List<AdsEvent> delayedEvents;
  private String projectId;
  private GISettingsListener settingsListener;
  private GISettings settings;
  private Stats stats;
  private GIDownloadQueue downloadQueue;
  private GIPurchaseValidator purchaseValidator;
  private String sdkVersion;
  private SettingsState settingsState;
  private User user;
  /**
   * Epoch seconds of the last OnPause. Init sets it to 0, so the first OnResume compares the full
   * epoch-second count with NEW_SESSION_TIME.
   */
  private long pauseTimestamp;
  private SettingsLoader settingsLoader;
  private InternetReceiver activityTracker;
  private String appVersionName;
  private long appVersionCode;
  private GIABTestManager abTestManager;

  /**
   * Only prepares objects; instance stays null until Init, which must be called next with an
   * Activity before settings load or lifecycle methods run.
   */
  public GIServices(Application app, String projId) throws Exception
  {
    if (null != instance)
    {
      GILogger.d("GISERVICES already inited");
      throw new Exception("Already inited");
    }
    GILogger.d("Creating GISERVICES");
    GILogger.mServices = this;
    application = app;
    context = app.getApplicationContext();
    // Made once the context is set, so the device id is read from and saved to the preferences.
    user = new User(this);
    delayedEvents = new LinkedList<>();
    projectId = projId;
    settingsListener = null;
    settings = new GISettings(this);
    stats = new Stats(this);
    purchaseValidator = null;
    // Reads the asset through LoadFile, which returns an empty string when the asset is absent, so
    // the SDK version is then empty.
    sdkVersion = LoadFile("gigs/v.json");
    settingsState = SettingsState.SS_WAITING;
    advIdProvider = new GIAdvertisingIDProvider(this);
    advIdProvider.ListenerAdd(this);

    abTestManager = new GIABTestManager(this);

    // Called for its side effect: on the first run it stores the current epoch seconds under
    // install_timestamp for IsFreshInstall.
    getInstallTimestamp();
  }

  public static GIServices GetInstance()
  {
    return instance;
  }

  public static boolean GetLogging()
  {
    return GISettings.mDebugLogging;
  }

  /**
   * Reverses HashMapSerialize: it Base64-decodes the text, then reads one Java-serialized object,
   * allowing only the class names that isStandardSerializedClass accepts.
   */
  public static Object HashMapDeserialize(String value) throws Exception
  {
    byte[] data = new byte[0];

    // java.util.Base64 exists only from API 26, so below that the byte array stays empty.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      data = Base64.getDecoder().decode(value);
    }

    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))
    {
      // Every class descriptor in the stream, including nested element and field classes, passes
      // through here, so a disallowed type is rejected before it is loaded.
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
      {
        if (!isStandardSerializedClass(desc.getName()))
        {
          throw new InvalidClassException(desc.getName(), "class not allowed for deserialization");
        }
        return super.resolveClass(desc);
      }
    };
    Object o = ois.readObject();
    ois.close();
    return o;
  }

  /**
   * Strips array markers before the package check. For example, "[Ljava.lang.String;" loses "[" to
   * give "Ljava.lang.String;", then loses the L and ; to give "java.lang.String", which is
   * accepted. "[I" reduces to the single letter "I", a primitive array, which is accepted.
   * "com.foo.Bar" is rejected.
   */
  private static boolean isStandardSerializedClass(String name)
  {
    String n = name;
    boolean isArray = false;

    while (n.startsWith("["))
    {
      n = n.substring(1);
      isArray = true;
    }

    if (isArray)
    {
      if (n.length() == 1)
      {
        return true;
      }
      if (n.startsWith("L") && n.endsWith(";"))
      {
        n = n.substring(1, n.length() - 1);
      }
    }

    return n.startsWith("java.lang.") || n.startsWith("java.util.");
  }

  /**
   * Writes the value with Java serialization and returns it as Base64. Below API 26 it returns an
   * empty string, since java.util.Base64 is unavailable there.
   */
  public static String HashMapSerialize(Serializable value) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(value);
    oos.close();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      return Base64.getEncoder().encodeToString(baos.toByteArray());
    }
    else
    {
      return "";
    }
  }

  /**
   * Maps "v4"–"v7" to the matching AdsSettings base URL, and any other value leaves BASE_URL
   * unchanged. A null argument makes the string switch throw NullPointerException, which the catch
   * only logs.
   */
  public static void SetApiVersion(String theApi)
  {

    GILogger.d("SetApiVersion: theApi: " + theApi);
    try
    {
    
      switch (theApi)
      {
        case "v4":
          GIServices.SetServer(AdsSettings.BASE_URL_V4);
          break;
        case "v5":
          GIServices.SetServer(AdsSettings.BASE_URL_V5);
          break;
        case "v6":
          GIServices.SetServer(AdsSettings.BASE_URL_V6);
          break;
        case "v7":
          GIServices.SetServer(AdsSettings.BASE_URL_V7);
          break;
        default:
          GILogger.w("SetApiVersion: unknown server, won't be settled, default version stays");
      }
    }
    catch(Exception e)
    {
      GILogger.e("SetApiVersion: failed with exception: " + e.getMessage());
    }
    GILogger.d("SetApiVersion: BASE_URL now: " + AdsSettings.BASE_URL);

  }

  /**
   * Static toggles like this one change process-wide AdsSettings/GISettings fields and work before
   * any GIServices exists.
   */
  public static void SetDebugMirrorEvents(boolean value)
  {
    GILogger.d("SetDebugMirrorEvents: " + GISettings.mDebugMirrorEvents + " -> " + value);
    GISettings.mDebugMirrorEvents = value;
  }

  public static void SetEventsDebugMode(int mode)
  {
    AdsSettings.EVENTS_DEBUG_MODE = mode;
  }

  public static void SetLogging(boolean value)
  {
    GILogger.d("SetLogging: " + GISettings.mDebugLogging + " -> " + value);
    GISettings.mDebugLogging = value;
  }

  /**
   * Assigns BASE_URL first so that RefreshURLs, called right after, sees the new value.
   */
  public static void SetServer(String server)
  {
    AdsSettings.BASE_URL = server;
    AdsSettings.RefreshURLs();
    GILogger.d("SetServer: base url: " + server);
  }

  /**
   * Rejects a second service of exactly the same class; the first one registered stays and the
   * newcomer is only logged. A null service is ignored.
   */
  private void addService(GIService service)
  {
    GILogger.d("GIServices: AddService: " + (null != service ? service.toString() : null));

    if (null != service)
    {
      // Synchronized on the list because GetServices copies it under the same lock from other
      // threads.
      synchronized (services)
      {
        // check there already is service implementation of the same type
        Class cls = service.getClass();

        for (GIService elem : services)
        {
          Class cls2 = elem.getClass();

          if (cls2.equals(cls))
          {
            GILogger.e("GIServices: AddService: service of type '" + cls2.toString() + "' already exists");
            return;
          }
        }

        services.add(service);

        GILogger.d("GIServices: AddService: success");
      }
    }
  }

  // replays already received integrations, prerolls, incentives and settings to a service created late
  private void postConfigureService(GIService service)
  {
    GILogger.d("GIServices: PostConfigureService: try service: " + service.toString());

    // Does nothing until settings are LOADED. Before that, the service simply waits for the
    // regular OnSettingsUpdated broadcast after it is added.
    if (IsInited())
    {
      GILogger.d("GIServices: PostConfigureService: already inited (settings loaded), so let's post configure");

      for (Pair<String, JSONObject> integration : activeIntegrations)
      {
        service.OnIntegrationActive(integration.first, integration.second);
      }

      for (String placement : prerollEnabled)
      {
        service.OnPrerollEnabled(placement);
      }

      for (JSONObject info : incentives)
      {
        service.OnInsentive(info);
      }

      if (SettingsState.SS_LOADED == settingsState)
      {
        service.OnSettingsUpdated();
      }
    }
  }

  /**
   * Always logs the error and records an inner "error_alert" event. A dialog is attempted only
   * when debug logging is on and the remote setting named by key is 1 (missing counts as 1).
   * dialog_show_called only means the UI-thread post did not throw; showAlertDialog catches its
   * own failures.
   */
  public void AlertError(String error, String key)
  {
    GILogger.e(error);
    boolean alertActivated = false;

    if (GISettings.mDebugLogging && 1 == GetSettings().GetSettingInt(key, 1))
    {
      if (null != activity)
      {
        try
        {
          activity.runOnUiThread(() -> showAlertDialog(error));
          alertActivated = true;
        } catch (Exception e)
        {
          GILogger.e("GIServices: AlertError: Cannot run ui thread to show alert dialog, exception: " + e.getMessage());
        }
      } else
      {
        GILogger.e("GIServices: AlertError: Cannot show alert dialog as mActivity is null, call GIServices.Init() earlier before initializing subsystem");
      }
    }

    // send event
    RecordInnerEvent(new AdsEvent("error_alert").With("error", error).With("flag", key).With("dialog_show_called", alertActivated));
  }

  /**
   * Returns a persistent device id stored under "devid". A missing or empty value is replaced with
   * a new random UUID, which is saved and then returned.
   */
  public String CreateOrLoadDevID()
  {
    String devId = GetSettingString("devid", null);

    if (null == devId || true == devId.isEmpty())
    {
      UUID uuid = UUID.randomUUID();
      devId = uuid.toString();
      SetSetting("devid", devId);
    }

    return devId;
  }

  /**
   * Probes four pay modules in a fixed order and keeps the first whose class loads and is a GIPay.
   * A repeat call returns the existing pay. Either way OnSettingsUpdated is pushed to it again,
   * and an alert fires if the pay name matches the literal below while ads are already inited.
   */
  public GIPay CreatePay()
  {
    if (null != pay)
    {
      GILogger.e("GIServices: CreatePay: GIPay is already created, will return it");
    }
    else
    {
      pay = createNativePay("com.elravo.gipayamazon.GIPayAmazon", "GIPayAmazon");

      if (null == pay)
      {
        pay = createNativePay("com.elravo.gipaysamsung.GIPaySamsung", "GIPaySamsung");
      }
      if (null == pay)
      {
        pay = createNativePay("com.elravo.gipayhuawei.GIPayHuawei", "GIPayHuawei");
      }
      if (null == pay)
      {
        pay = createNativePay("com.elravo.gipaygoogle.GIPayGoogle", "GIPayGoogle");
      }
    }

    if (null == pay)
    {
      GILogger.e("GIServices: CreatePay: GIPay wasn't created (have you forgot to add native pay module in gradle?)");
    }
    else
    {
      pay.OnSettingsUpdated();

      if(pay.GetName().equals("Amazon"))
      {
        if(adsInited)
        {
          AlertError("GIServices: CreatePay: GIPay implementation created on Amazon platform while GIAds is also activated (shouldn't be)", "services_check_ads_init_amazon");
        }
      }
    }


    return pay;
  }

  @Deprecated
  public boolean GetABTestEnabled()
  {
    return abTestManager.GetABTestEnabled();
  }

  public GIABTestManager GetABTestManager()
  {
    return abTestManager;
  }

  @Deprecated
  public String GetABTestParams()
  {
    return abTestManager.GetABTestParams();
  }

  @Deprecated
  public String GetABTestTags()
  {
    return abTestManager.GetABTestTags();
  }

  public Activity GetActivity()
  {
    return activity;
  }

  public GIAdvertisingIDProvider GetAdvertisingIDProvider()
  {
    return advIdProvider;
  }

  @Deprecated
  public String GetAppVersion()
  {
    return appVersionName;
  }

  public String GetAppVersionName()
  {
    return appVersionName;
  }

  public long GetAppVersionNameCode()
  {
    return appVersionCode;
  }

  public Application GetApplication()
  {
    return application;
  }

  /**
   * Returns -1 before Init, because the null monitor makes the call throw and the catch keeps the
   * initial value.
   */
  public int GetConnectionState()
  {
    int s = -1;

    try
    {
      s = connectionMonitor.getConnectionState();
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: GetConnectionState failed with exception: " + e.getMessage());
    }

    return s;
  }

  public Context GetContext()
  {
    return context;
  }

  /**
   * Returns the shared map itself, not a copy. It is null until a conversion result or failure
   * arrives.
   */
  public Map<String, String> GetConversionData()
  {
    synchronized (conversionLock)
    {
      return conversionData;
    }
  }

  /**
   * Copies under the lock, so callers can iterate while new events are being queued.
   */
  public List<AdsEvent> GetDelayedEvents()
  {
    synchronized (delayedEvents)
    {
      LinkedList<AdsEvent> list = new LinkedList<>(delayedEvents);
      return list;
    }
  }

  public GIDownloadQueue GetDownloadQueue()
  {
    return downloadQueue;
  }

  public String GetLastNetwork()
  {
    return lastNetwork;
  }

  /**
   * Returns ORIENTATION_UNDEFINED when no activity has been set through Init.
   */
  public int GetOrientation()
  {
    int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

    if (null != activity)
    {
      screenOrientation = activity.getResources().getConfiguration().orientation;
    }

    return screenOrientation;
  }

  public GIPay GetPay()
  {
    return getPayInternal(true);
  }

  public String GetProjectID()
  {
    return projectId;
  }

  public GIPurchaseValidator GetPurchaseValidator()
  {
    return purchaseValidator;
  }

  public String GetSDKVersion()
  {
    return sdkVersion;
  }

  public String GetServerCountry()
  {
    return user.GetServerCountry();
  }

  public boolean GetServerOrganic()
  {
    return user.GetServerOrganic();
  }

  /**
   * Local epoch seconds plus the stored diff; for example, a local time of 1000 with a diff of 30
   * gives 1030.
   */
  public long GetServerTime()
  {
    return System.currentTimeMillis() / 1000 + serverTimeDiff;
  }

  public long GetServerTimeDiff()
  {
    return serverTimeDiff;
  }

  /**
   * Broadcast loops use this snapshot outside the lock, so a service registered during a callback
   * does not disturb the iteration in progress.
   */
  public List<GIService> GetServices()
  {
    LinkedList<GIService> arr = new LinkedList<>();

    synchronized (services)
    {
      for (GIService service : services)
      {
        arr.add(service);
      }

      return arr;
    }
  }

  /**
   * This and the other GetSetting readers use the TRAF_FILENAME preferences through context. After
   * OnDestroy sets context to null they throw inside the try and return the default.
   */
  public boolean GetSettingBoolean(String settingName, boolean defaultValue)
  {
    boolean iResult = defaultValue;

    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      iResult = settings.getBoolean(settingName, defaultValue);
    }
    catch (Exception e)
    {
      GILogger.w("GetSettingBoolean '" + settingName + "' (default '" + defaultValue + "') failed: " + e.getMessage());
    }

    return iResult;
  }

  public long GetSettingLong(String settingName, long defaultValue)
  {
    long iResult = defaultValue;

    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      iResult = settings.getLong(settingName, defaultValue);
    }
    catch (Exception e)
    {
      GILogger.w("GetSettingLong '" + settingName + "' (default '" + defaultValue + "') failed: " + e.getMessage());
    }

    return iResult;
  }

  public String GetSettingString(String settingName, String defaultValue)
  {
    String iResult = defaultValue;

    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      iResult = settings.getString(settingName, defaultValue);
    }
    catch (Exception e)
    {
      GILogger.w("GetSettingString '" + settingName + "' (default '" + defaultValue + "') failed: " + e.getMessage());
    }

    return iResult;
  }

  public GISettings GetSettings()
  {
    return settings;
  }

  public Stats GetStats()
  {
    return stats;
  }

  public User GetUser()
  {
    return user;
  }

  /**
   * A stored 0 counts as unset, so the first call writes the current epoch seconds and later calls
   * return that same value.
   */
  private long getInstallTimestamp()
  {
    long timestamp = GetSettingLong("install_timestamp", 0);

    if(0 == timestamp)
    {
      timestamp = System.currentTimeMillis() / 1000;
      SetSetting("install_timestamp", timestamp);
    }

    return timestamp;
  }
  private long getInstallTime()
  {
    return getInstallTimestamp();
  }

  /**
   * For example, installed at 1000, now 1500, window 3600: the difference is 500, so the result is
   * true. A difference of 0 (same second) or a negative one (clock moved back) gives false.
   */
  public boolean IsFreshInstall(long secondsToBeFresh)
  {
    long difference = System.currentTimeMillis() / 1000 - getInstallTime();
    return difference > 0 && difference < secondsToBeFresh;
  }

  /**
   * Becomes true only after a successful settings load, and it stays true across later reloads
   * because UpdateSettings does not change the state.
   */
  public boolean IsInited()
  {
    return SettingsState.SS_LOADED == settingsState;
  }

  /**
   * False before Init, since connectionMonitor is created there.
   */
  public boolean IsInternetConnected()
  {
    return null != connectionMonitor && connectionMonitor.isConnected();
  }

  @Deprecated
  public boolean IsConnectionActive()
  {
    return null != connectionMonitor;
  }

  /**
   * Registers the singleton and wires the runtime pieces. It must follow the constructor and run
   * once per lifetime; OnDestroy clears instance so a new hub can be built.
   */
  public GIServices Init(Activity theActivity) throws Exception
  {
    GILogger.d("Initing GISERVICES");

    if (null != instance)
    {
      GILogger.d("GISERVICES already inited");
      throw new Exception("Already inited");
    }

    // activity is still null here, so AlertError only logs and records its event; no dialog can
    // appear.
    if (null == theActivity)
    {
      AlertError("GIServices: Init: Trying to init services with null activity", "services_init_check_activity");
      throw new Exception("null activity passed");
    }


    instance = this;
    activity = theActivity;
    // Replaces the context the constructor took from the Application with the activity's
    // application context.
    context = theActivity.getApplicationContext();
    connectionMonitor = new ConnectionMonitor((Context)theActivity.getApplicationContext(), this);
    activityTracker = new InternetReceiver(this);
    // The A/B test manager decides whether the loader may fetch settings right away;
    // SetLoadingEnabled can change this later.
    loadingEnabled = abTestManager.GetABTestAllowSettingsLoading();
    downloadQueue = new GIDownloadQueue();
    try
    {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      appVersionName = pInfo.versionName;
      // versionCode is an int on the PackageInfo; it is widened into the long field.
      appVersionCode = pInfo.versionCode;

    } catch (Exception e)
    {
      // On failure the name holds the error text and the code is 0; both still go into the log
      // line below.
      appVersionName = "cannot get (exception: " + e.getMessage() + ")";
      appVersionCode = 0;
    }

    // Built after the app version is read, since the first settings request carries it.
    settingsState = SettingsState.SS_LOADING;
    settingsLoader = new SettingsLoader(this, projectId, loadingEnabled);
    pauseTimestamp = 0;

    GILogger.d("GISERVICES inited, app version name: " + appVersionName + ", app version code: " + appVersionCode + ", project ID: " + projectId + ", SDKVersion: " + GetSDKVersion());

    return this;
  }

  /**
   * Unlike the other Init* methods, this one throws on a second call. adsInited is set before the
   * module is created, so even a failed creation blocks later attempts.
   */
  public GIService InitAds(Activity theActivity) throws Exception
  {
    if (adsInited)
    {
      throw new Exception("Ads already inited");
    }

    // The Amazon-pay conflict is only reported; initialization continues.
    if (IsPayActive("Amazon"))
    {
      AlertError("GIServices: InitAds: trying to init Ads while they are closed for Amazon platform for now", "services_check_ads_init_amazon");
    }

    adsInited = true;
    // If the module class is absent, service and init are both null. init.invoke then throws
    // NullPointerException, the catch logs it, and null is returned.
    GIService service = createService("com.elravo.giads.GIAds", "GIAds");
    Method init = findInitMethod(service);

    try
    {
      // The arguments must match the parameters of the Init method found by reflection, or invoke
      // throws IllegalArgumentException, which is caught below.
      init.invoke(service, theActivity, projectId);
      // Replays earlier broadcasts to the new service before addService puts it on the broadcast
      // list.
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GIAds: " + e.getMessage());
    }

    return service;
  }

  public GIService InitD2D(String appId, String appKey)
  {
    GIService service = createService("com.elravo.gid2d.GID2DService", "GID2DService");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, appId, appKey);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      // invoke wraps an exception thrown inside Init in InvocationTargetException, so the cause
      // carries the real message.
      GILogger.e("GIServices: Can't init GID2DService: " + (null != e.getCause() ? e.getCause().getMessage() : "null cause") + ", message: " + e.getMessage());
    }

    return service;
  }

  public GIService InitDPricing(Activity theActivity)
  {
    // Each Init* variant follows the same create, find Init, invoke, replay and register pattern
    // and differs only in the class name and the arguments passed to Init.
    GIService service = createService("com.elravo.gidpricing.GIDPricing", "GIDPricing");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, theActivity);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GIDPricing: " + e.getMessage());
    }

    return service;
  }

  public GIService InitGIMagic(Activity theActivity)
  {
    GIService service = createService("com.elravo.gimagic.GIMagic", "GIMagic");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, theActivity);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GIWebView: " + e.getMessage());
    }

    return service;
  }

  public GIService InitGameplay(Activity theActivity)
  {
    GIService service = createService("com.elravo.gigameplay.GIGameplay", "GIGameplay");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, projectId, theActivity);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GIGameplay: " + e.getMessage());
    }

    return service;
  }

  public GIService InitNoTraf(Application app)
  {
    GIService service = createService("com.elravo.ginotraf.GINoTraf", "GINoTraf");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, app);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GINoTraf: " + e.getMessage());
    }

    return service;
  }

  public GIService InitNotifications(Activity theActivity)
  {
    GIService service = createService("com.elravo.ginotifications.GINotifications", "GINotifications");
    Method init = findInitMethod(service);

    try
    {
      // This module's Init receives the application context rather than the Activity.
      init.invoke(service, theActivity.getApplicationContext());
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GINotifications: " + e.getMessage());
    }

    return service;
  }

  public GIService InitTraf(String appId, String appKey)
  {
    GIService service = createService("com.elravo.gitraf.GITraf", "GITraf");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, appId, appKey);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GITraf: " + e.getMessage() + ", cause: " + (null != e.getCause() ? e.getCause().toString() : "null"));
    }

    return service;
  }

  public GIService InitWebview(Activity theActivity)
  {
    GIService service = createService("com.elravo.giwebview.GIWebViewService", "GIWebView");
    Method init = findInitMethod(service);

    try
    {
      init.invoke(service, theActivity);
      postConfigureService(service);
      addService(service);
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't init GIWebView: " + e.getMessage());
    }

    return service;
  }

  /**
   * True when an ADVID is known and the hash of its encoded form differs from the value stored
   * under advid_hash, where -1 means nothing has been stored. The int hashCode is widened to long,
   * matching how withAdvIdInternal computes the hash it passes on.
   */
  public boolean IsADVIDPending()
  {
    String advId = user.GetADVID();

    if (null == advId || true == advId.isEmpty())
    {
      return false;
    }

    int advIdHash = GIUtils.Encode(advId).hashCode();
    long advIdHashSaved = GetSettingLong("advid_hash", -1);

    return advIdHash != advIdHashSaved;
  }

  /**
   * Reads the pay without the error log that GetPay emits, so it can be called before CreatePay.
   */
  public boolean IsPayActive(String payName)
  {
    GIPay pay = getPayInternal(false);

    return pay != null && pay.GetName().equals(payName);
  }

  public boolean IsSettingPresent(String settingName)
  {
    boolean isThere = false;

    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      isThere = settings.contains(settingName);
    }
    catch (Exception e)
    {
      GILogger.w("IsSettingPresent '" + settingName + "' failed: " + e.getMessage());
    }

    return isThere;
  }

  public boolean IsWaiting()
  {
    return SettingsState.SS_WAITING == settingsState;
  }

  public String LoadEncodedFile(String fileName)
  {
    return LoadEncodedFile(fileName, false);
  }

  /**
   * Reads a text asset and joins its lines with "\n" without a trailing newline; for example,
   * lines "a" and "b" give "a\nb". On any error it returns whatever was read so far, which is
   * empty if the open failed. The close in finally swallows the NullPointerException that occurs
   * when r was never assigned.
   */
  public String LoadFile(String filename)
  {
    BufferedReader r = null;
    StringBuilder total = new StringBuilder();

    try
    {
      r = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
      String str = "";

      while ( ( str = r.readLine() ) != null )
      {
        if (total.length() != 0)
        {
          total.append("\n");
        }

        total.append(str);
      }
    }
    catch ( Exception e )
    {
      GILogger.d("Failed to load file: " + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      try
      {
        r.close();
      } catch ( Exception e1 )
      {
      }
    }

    return total.toString();
  }

  public String LoadSetting(String settingsFileName, String prefix, String key)
  {
    return LoadSetting(settingsFileName, prefix, key, "");
  }

  /**
   * Each service call is wrapped separately, so one throwing service does not stop the others. The
   * pay is notified last.
   */
  public void OnActivityResult(int requestCode, int resultCode, Intent data)
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      try
      {
        service.OnActivityResult(requestCode, resultCode, data);
      }
      catch (Exception e)
      {
        GILogger.e("OnActivityResult failed: " + e.getMessage());
      }
    }

    // notify pay
    GIPay pay = getPayInternal(false);

    if (null != pay)
    {
      pay.OnActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Only the two known sender ids do anything. For the first one, a json without "app" or "key"
   * makes getString throw JSONException, which propagates to the caller.
   */
  public void OnAnalyticsActive(String sender, JSONObject json) throws Exception
  {
    if (sender.equals(Stats.SENDER_AWS))
    {
      GetStats().ActivateAWSSender(context.getApplicationContext(), json.getString("app"), json.getString("key"), false);
    }
    else if (sender.equals(Stats.SENDER_FIREBASE))
    {
      GetStats().ActivateFirebaseSender(false);
    }
  }

  public void OnAppOpenAttribution(Map<String, String> res)
  {
    // The stored copy is never null, but the listener below receives the raw argument, which may
    // be null.
    appOpenAttribution = res;

    if(null==appOpenAttribution)
    {
      appOpenAttribution = new HashMap<>();
    }

    if (null != listener)
    {
      listener.OnAppOpenAttribution(res);
    }

    GILogger.d("GIServices: OnAppOpenAttribution: size: " + appOpenAttribution.size());
  }

  private boolean adsInited = false;

  public void OnCreate()
  {
    GILogger.d("GIServices: OnCreate");

    stats.OnCreate();
  }

  /**
   * Clears services, ads state, context and instance so the whole hub can be rebuilt. The replay
   * lists and the pay field are left as they are.
   */
  public void OnDestroy()
  {
    GILogger.d("GIServices: OnDestroy");

    GIPay pay = getPayInternal(false);

    if (null != pay)
    {
      pay.OnDestroy();
    }

    // clear services
    synchronized (services)
    {
      services.clear();
    }

    context = null;
    adsInited = false;
    instance = null;
  }

  public void OnIncomingBonus(String id, String meta)
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnIncomingBonus(id, meta);
    }
  }

  @Override
  public void OnInfoReceived(boolean advertising, boolean isLimitTrackingEnabled, String id)
  {
    GILogger.d("OnInfoReceived ADVID: result = " + advertising + ", LAT: " + isLimitTrackingEnabled + ", advertising ID = " + id);

    // The ID is stored and possibly sent only when the provider reports an advertising result.
    if (advertising)
    {
      // save to user
      withAdvIdInternal(id);
    }
  }

  /**
   * Broadcasts first, then remembers the info so postConfigureService can replay it to services
   * created later.
   */
  public void OnInsentive(JSONObject info)
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnInsentive(info);
    }

    incentives.add(info);
  }

  public void OnIntegrationActive(String id, JSONObject info)
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnIntegrationActive(id, info);
    }

    activeIntegrations.add(new Pair(id, info));
  }

  /**
   * Restarts a failed settings load and re-sends an ADVID that the server has not yet
   * acknowledged.
   */
  public void OnInternetAvailable()
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnInternetAvailable();
    }

    // check settings
    TryToInit();

    if (IsADVIDPending())
    {
      withAdvIdInternal(user.GetADVID());
    }
  }

  /**
   * Retries a failed settings load before telling the services that a session has started.
   */
  public void OnNewSession()
  {
    TryToInit();

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnNewSession();
    }
  }

  public void OnPause(Activity theActivity)
  {
    // log
    GILogger.d("GIServices: OnPause");

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnPause(theActivity);
    }

    // activity tracker
    activityTracker.pause(theActivity);

    // stats pause
    stats.OnPause();

    // set the session start time
    pauseTimestamp = System.currentTimeMillis() / 1000;

    // pause pay service
    GIPay pay = getPayInternal(false);

    if (null != pay)
    {
      pay.OnPause();
    }

    advIdProvider.OnPause();
  }

  public void OnPrerollEnabled(String placement)
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnPrerollEnabled(placement);
    }

    prerollEnabled.add(placement);
  }

  /**
   * Forgets the remembered broadcasts, so services created after this call are replayed only what
   * arrives afterwards; services already registered keep what they were told.
   */
  public void OnReconfigured()
  {
    GILogger.d("GIServices: OnReconfigured");
    activeIntegrations.clear();
    prerollEnabled.clear();
    incentives.clear();
  }

  public void OnResume(Activity theActivity)
  {
    // log
    GILogger.d("GIServices: OnResume");

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnResume(theActivity);
    }

    // activity tracker
    activityTracker.resume(theActivity);

    // stats resume
    stats.OnResume();

    // handle session
    long t = System.currentTimeMillis() / 1000;

    // The comparison is strict; for example, pausing at 5000 and resuming exactly NEW_SESSION_TIME
    // seconds later is not a new session, while one second more is. A new session also forces a
    // settings reload unless the reload_settings setting is set to something other than 1.
    if (t - pauseTimestamp > AdsSettings.NEW_SESSION_TIME)
    {
      // new session happens
      OnNewSession();

      // update settings if we are allowed
      if (1 == settings.GetSettingInt("reload_settings", 1))
      {
        UpdateSettings();
      }
    }

    // resume pay service
    GIPay pay = getPayInternal(false);

    if (null != pay)
    {
      pay.OnResume();
    }

    advIdProvider.OnResume();
  }

  /**
   * FAILED is the only state from which TryToInit and recordEventInternal start a new load.
   */
  public void OnSettingsFailed(String error)
  {
    settingsState = SettingsState.SS_FAILED;

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnSettingsFailed(error);
    }

    if (null != settingsListener)
    {
      settingsListener.OnSettingsFailed(error);
    }
  }

  public void OnSettingsUpdated()
  {
    // Set to LOADED before any callbacks, so events recorded from inside them go straight out
    // instead of being queued again.
    settingsState = SettingsState.SS_LOADED;

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnSettingsUpdated();
    }
    //init stats and send settings to sender(s)

    GetStats().OnInit();
    GetStats().OnSettingsUpdated();

    // send delayed events
    synchronized (delayedEvents)
    {
      for (AdsEvent event : delayedEvents)
      {
        GetStats().SendQueued(event);
      }

      delayedEvents.clear();
    }

    if (null != settingsListener)
    {
      settingsListener.OnSettingsUpdated();
    }

    // The "time" setting holds the server's epoch seconds; SetServerTime turns it into the offset
    // used by GetServerTime.
    SetServerTime(settings.GetSettingInt("time", 0));

    if (null != pay)
    {
      pay.OnSettingsUpdated();
    }

    // notify ab manager
    abTestManager.OnSettingsUpdated();
  }

  public void OnUserUpdated()
  {
    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnUserUpdated();
    }
  }

  public void RecordCustomEvent(AdsEvent event)
  {
    recordEventInternal(mEventPrefixCustom, event);
  }

  @Deprecated
  public void RecordDWHEvent(AdsEvent event)
  {
    recordEventInternal(mEventPrefixDWH, event);
  }

  public void RecordGameEvent(AdsEvent event)
  {
    recordEventInternal(mEventPrefixGame, event);
  }

  public void RecordInnerEvent(AdsEvent event)
  {
    recordEventInternal(mEventPrefixInner, event);
  }

  public void SaveEncodedFile(String fileName, String content)
  {
    SaveEncodedFile(fileName, content, false);
  }

  /**
   * Needs an activity from Init and writes to the named preferences file, not the TRAF_FILENAME
   * file. apply() commits asynchronously, so the success log can come before the write reaches
   * disk.
   */
  public void SaveSetting(String settingsFileName, String prefix, String key, String value)
  {
    if (null == activity)
    {
      GILogger.d(prefix + ": SaveData (" + settingsFileName + "): cannot save because of an empty mActivity: " + key + " = " + value);
    }
    else
    {
      try
      {
        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
        GILogger.d(prefix + ": SaveData (" + settingsFileName + "): success: " + key + " = " + value);
      }
      catch (Exception e)
      {
        GILogger.d(prefix + ": SaveData (" + settingsFileName + "): exception: " + e.getMessage());
      }
    }
  }

  @Deprecated
  public void SetABTestEnabled(boolean value)
  {
    abTestManager.SetABTestEnabled(value);
  }

  public void SetLastNetwork(String type)
  {
    GILogger.d("Last network: " + type);
    lastNetwork = type;
  }

  /**
   * Immediately replays the stored campaign, conversion data and app-open attribution on the
   * caller's thread, so callbacks that fired earlier are not lost.
   */
  public void SetListener(GIServicesListener listener)
  {
    this.listener = listener;

    if (null != campaign)
    {
      listener.OnCampaignLoaded(campaign);
    }

    Map<String, String> res;

    synchronized (conversionLock)
    {
      res = conversionData;
    }

    if (null != res)
    {
      listener.OnInstallConversionDataLoaded(res);
    }

    if(null != appOpenAttribution)
    {
      listener.OnAppOpenAttribution(appOpenAttribution);
    }
  }

  public void SetLoadingEnabled(boolean value)
  {
    // Returns early on an unchanged value, so the loader and services are told only about real
    // changes.
    if (loadingEnabled == value)
    {
      return;
    }

    loadingEnabled = value;

    if (null != settingsLoader)
    {
      settingsLoader.setReady(value);
    }

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.LoadingEnabled(value);
    }
  }

  public void SetPurchaseValidator(GIPurchaseValidator validator)
  {
    purchaseValidator = validator;
  }

  /**
   * Takes server epoch seconds despite the parameter name; for example, server 1700000100 with
   * local 1700000000 gives a diff of 100.
   */
  public void SetServerTime(long serverTimeDiff)
  {
    long curTime = System.currentTimeMillis() / 1000;
    this.serverTimeDiff = serverTimeDiff - curTime;
    GILogger.d("Got server time diff: " + this.serverTimeDiff + " " + this.serverTimeDiff + "/" + curTime);
  }

  public void SetSetting(String settingName, long settingValue)
  {
    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong(settingName, settingValue);
      editor.apply();
    }
    catch (Exception e)
    {
      GILogger.w("SetSetting '" + settingName + "' = '" + settingValue + "' failed: " + e.getMessage());
    }
  }

  /**
   * Acts only on FAILED; WAITING before Init and an in-progress LOADING are left alone.
   */
  public void TryToInit()
  {
    if (settingsState == SettingsState.SS_FAILED)
    {
      settingsState = SettingsState.SS_LOADING;
      settingsLoader.loadSettings(false, null);
    }
  }

  /**
   * Forces a reload that reports to settingsListener; settingsState is not changed, so IsInited
   * stays true during the reload.
   */
  public void UpdateSettings()
  {
    GILogger.d("Update settings");
    settingsLoader.loadSettings(true, settingsListener);
  }

  @Deprecated
  public GIServices WithADVID(String advid)
  {
    GILogger.d("With ADVID: " + advid);
    return withAdvIdInternal(advid);
  }

  /**
   * Pushes the attribution id to stats, the user and every service. user.GetAFID later becomes
   * part of the conversion URL.
   */
  public GIServices WithAFID(String afid)
  {
    GILogger.d("With AFID: " + afid);
    GetStats().SetAFID(afid);
    user.SetAFID(afid);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetAFID(afid);
    }

    return this;
  }

  public GIServices WithBigIap(boolean paySum120)
  {
    GILogger.d("With big iap: " + paySum120);
    user.SetBigIap(paySum120);
    return this;
  }

  public GIServices WithConversion(Map<String, String> res)
  {
    String campId = null;
    try
    {
      // The campaign comes from "campaign", then "fb_campaign_name", then "". The try blocks also
      // absorb the NullPointerException when res is null, giving "".
      campId = res.get("campaign");
    }
    catch (Exception e) {}
    try
    {
      if (null == campId)
      {
        campId = res.get("fb_campaign_name");
      }
    }
    catch (Exception e) {}
    if(null == campId)
    {
      campId = "";
    }
    campaign = campId;

    if (null != listener)
    {
      listener.OnCampaignLoaded(campId);
    }

    synchronized (conversionLock)
    {
      conversionData = res;

      if(null==conversionData)
      {
        conversionData = new HashMap<>();
      }
    }

    // The listener and the services get the raw argument, which may be null; only the stored copy
    // and the hash input below are replaced with an empty map.
    if (null != listener)
    {
      listener.OnInstallConversionDataLoaded(res);
    }

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnConversionLoaded(res);
    }

    if (null == res)
    {
      res = new HashMap<>();
    }

    GILogger.d("With WithConversion: " + res.size());

    JSONObject json = new JSONObject(res);
    GILogger.d("JSON: " + json);
    // The conversion JSON is encoded, and that encoded string's hash is compared with
    // conversion_hash, so identical data triggers no request. A new hash goes to
    // ConversionSaveListener together with the request.
    String conversion = GIUtils.Encode(json.toString());
    // check conversion hash
    long conversionHash = conversion.hashCode();
    long conversionHashSaved = GetSettingLong("conversion_hash", -1);

    if (conversionHash == conversionHashSaved)
    {
      GILogger.d("No need to send conversion - is the same as it was");
      return this;
    }

    String conversionURL = AdsSettings.CONVERSION_URL + "&app=" + projectId + "&afid=" + user.GetAFID() + "&c=" + conversion;
    GIHTTPHelper helper = new GIHTTPHelper(conversionURL);
    helper.MakeRequest(true, new ConversionSaveListener(this, conversionHash));
    return this;
  }

  /**
   * Stores an empty map, so a listener set later is called with empty conversion data; the
   * campaign is left untouched.
   */
  public GIServices WithConversionFailed(String error)
  {
    synchronized (conversionLock)
    {
      conversionData = new HashMap<>();
    }

    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.OnConversionFailed(error);
    }

    return this;
  }

  public GIServices WithCountry(String country)
  {
    GILogger.d("With country: " + country);
    user.SetUserCountry(country);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetUserCountry(country);
    }

    return this;
  }

  public GIServices WithCustomProperty(String id, int value)
  {
    GILogger.d("With custom property: " + id + " / " + value);
    user.SetCustomProperty(id, value);
    return this;
  }

  public GIServices WithDaysSinceInstall(int days)
  {
    GILogger.d("With days since install: " + days);
    user.SetDaysSinceInstall(days);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetDaysSinceInstall(days);
    }

    return this;
  }

  public GIServices WithDaysSincePayment(int days)
  {
    GILogger.d("With days since payment: " + days);
    user.SetDaysSincePayment(days);
    return this;
  }

  public GIServices WithIap(boolean value)
  {
    GILogger.d("With iap: " + value);
    user.SetUserIap(value);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetUserIap(value);
    }

    return this;
  }

  public GIServices WithListener(GISettingsListener listener)
  {
    settingsListener = listener;
    return this;
  }

  public GIServices WithOrganic(boolean organic)
  {
    GILogger.d("With organic: " + organic);
    user.SetUserOrganic(organic);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetUserOrganic(organic);
    }

    return this;
  }

  public GIServices WithSender(StatsSender sender)
  {
    GILogger.d("With stats sender: " + sender);
    GetStats().WithSender(sender);
    return this;
  }

  public GIServices WithServerData(String serverCountry, String serverConversion)
  {
    GILogger.d("Loaded server data, country: " + serverCountry + " and conversion: " + serverConversion);
    // Organic only when the conversion string is exactly "ORGANIC"; a null conversion throws
    // NullPointerException.
    user.SetServerData(serverCountry, serverConversion.equals("ORGANIC"));
    return this;
  }

  public GIServices WithSessionNum(int sessions)
  {
    GILogger.d("With session: " + sessions);
    user.SetSessionNum(sessions);
    return this;
  }

  public GIServices WithSubscription(boolean sub)
  {
    GILogger.d("With subscription: " + sub);
    user.SetSubscription(sub);
    return this;
  }

  public GIServices WithUser(String value)
  {
    GILogger.d("With user: " + value);
    user.SetUserID(value);
    GetStats().SetUserID(value);
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.SetUserID(value);
    }

    // withAdvIdInternal sends nothing without a user id, so setting one here releases an ADVID
    // held back earlier.
    if(IsADVIDPending())
    {
      withAdvIdInternal(user.GetADVID());
    }

    return this;
  }

  public GIServices WithUserLevel(int level)
  {
    GILogger.d("With level: " + level);
    user.SetUserLevel(level);
    return this;
  }

  private File getCacheFile(String fileName)
  {
    File cacheDir = context.getCacheDir();
    return new File(cacheDir.getAbsolutePath(), fileName);
  }

  /**
   * GetPay passes true to log a missing pay; internal callers pass false and just check for null.
   */
  private GIPay getPayInternal(boolean isAlertNeeded)
  {
    if (null == pay && isAlertNeeded)
    {
      GILogger.e("GIServices: GetPay: GIPay is null (have you forgot to call CreatePay()?)");
    }

    return pay;
  }

  /**
   * Joins the file's lines with no separator, since SaveEncodedFile writes one encoded line and
   * readLine drops its newline. safe must match the flag used when saving, because the URL-safe
   * and plain decoders differ. Any failure returns "".
   */
  public String LoadEncodedFile(String fileName, boolean safe)
  {
    String result = "";

    try
    {
      File file = getCacheFile(fileName);
      BufferedReader r = new BufferedReader(new FileReader(file));
      String str = "";
      while ((str = r.readLine()) != null)
      {
        result = result + str;
      }
      r.close();

      if (safe)
      {
        result = GIUtils.DecodeURLSafe(result);
      }
      else
      {
        result = GIUtils.Decode(result);
      }
    } catch (Exception e) {
      GILogger.d("Failed to load encoded file: " + e.getMessage());
      result = "";
    }

    return result;
  }

  /**
   * Returns "" rather than the given fallback when there is no activity or when reading throws;
   * the fallback applies only to a missing key.
   */
  public String LoadSetting(String settingsFileName, String prefix, String key, String empty)
  {
    String res = "";

    if (null == activity)
    {
      GILogger.d(prefix + ": LoadData (" + settingsFileName + "): cannot load because of an empty mActivity: " + key);
    }
    else
    {
      try
      {
        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
        res = settings.getString(key, empty);
        GILogger.d(prefix + ": LoadData (" + settingsFileName + "): success: " + key + " = " + res);
      }
      catch (Exception e)
      {
        GILogger.d(prefix + ": LoadData (" + settingsFileName + "): exception: " + e.getMessage());
        res = "";
      }
    }

    return res;
  }

  /**
   * Overwrites the cache file (append is false) with one encoded line. Errors are only logged.
   */
  public void SaveEncodedFile(String fileName, String content, boolean safe)
  {
    try
    {
      File file = getCacheFile(fileName);
      PrintWriter out = new PrintWriter(new FileOutputStream(file, false));

      if (safe)
      {
        out.println(GIUtils.EncodeURLSafe(content));
      }
      else
      {
        out.println(GIUtils.Encode(content));
      }

      out.close();
    } catch (Exception e) {
      GILogger.d("Failed to save encoded file: " + e.getMessage());
    }
  }

  public void SetSetting(String settingName, String settingValue)
  {
    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(settingName, settingValue);
      editor.apply();
    }
    catch (Exception e)
    {
      GILogger.w("SetSetting '" + settingName + "' = '" + settingValue + "' failed: " + e.getMessage());
    }
  }

  public void SetSetting(String settingName, boolean settingValue)
  {
    try
    {
      SharedPreferences settings = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean(settingName, settingValue);
      editor.apply();
    }
    catch (Exception e)
    {
      GILogger.w("SetSetting '" + settingName + "' = '" + settingValue + "' failed: " + e.getMessage());
    }
  }

  // private stuff

  private GIServices withAdvIdInternal(String advid)
  {
    GILogger.d("With ADVID internal: " + advid);
    user.SetADVID(advid);

    // check userid
    if (null == user.GetUserID() || true == user.GetUserID().isEmpty())
    {
      GILogger.d("Not sending advid now: no user id");
      return this;
    }

    // check ADVID hash
    String encodedAdvId = GIUtils.Encode(advid);
    long advidHash = encodedAdvId.hashCode();
    long advidHashSaved = GetSettingLong("advid_hash", -1);

    if (advidHash == advidHashSaved)
    {
      GILogger.d("No need to send advid - is the same as it was");
      return this;
    }

    String advidURL = AdsSettings.ADVID_URL + "&app=" + projectId + "&user_id=" + user.GetUserID() + "&advid=" + encodedAdvId;
    GIHTTPHelper helper = new GIHTTPHelper(advidURL);
    helper.MakeRequest(true, new AdvidSaveListener(this, advidHash));
    return this;
  }

  /**
   * Needs a public constructor taking GIServices. A missing class, a missing constructor, or an
   * object that is not a GIService all give null.
   */
  private GIService createService(String className, String classNameShort)
  {
    GILogger.d("GIServices: Trying to create " + classNameShort);
    GIService service = null;

    try
    {
      Object obj = Class.forName(className)
          .getConstructor(new Class[] {GIServices.class})
          .newInstance(this);

      if (obj instanceof GIService)
      {
        service = (GIService) obj;
      }
      else
      {
        GILogger.e("GIServices: Can't create " + classNameShort + " - instance isn't a GI service");
      }
    }
    catch (Exception e)
    {
      GILogger.e("GIServices: Can't create " + classNameShort + " by reflection: " + e.getMessage());
    }

    if(null!=service)
    {
      GILogger.d("GIServices: " + classNameShort + " created!");
    }

    return service;
  }

  /**
   * Same reflection contract as createService, but failures log at debug level and a null result
   * makes CreatePay try the next class name.
   */
  private GIPay createNativePay(String className, String classNameShort)
  {
    GILogger.d("GIServices: Trying to create native pay " + classNameShort);
    GIPay mp = null;

    try
    {
      Object obj = Class.forName(className)
          .getConstructor(new Class[] {GIServices.class})
          .newInstance(this);

      if (obj instanceof GIPay)
      {
        mp = (GIPay) obj;
      }
      else
      {
        GILogger.e("GIServices: Can't create native pay " + classNameShort + " - instance isn't a GIPay");
      }
    }
    catch(Exception e)
    {
      GILogger.d("GIServices: Can't create native pay " + classNameShort + " by reflection, exception: " + e.getMessage());
    }

    if(null!=mp)
    {
      GILogger.d("GIServices: native pay " + classNameShort + " created!");
    }

    return mp;
  }

  /**
   * Returns the first public method named "Init" from getMethods, whose order is unspecified, so a
   * module with several Init overloads may have any one of them chosen.
   */
  private Method findInitMethod(GIService service)
  {
    if (null != service)
    {
      Method []methods = service.getClass().getMethods();

      for (Method m : methods)
      {
        if (m.getName().equals("Init"))
        {
          return m;
        }
      }
    }

    return null;
  }

  private void recordEventInternal(String prefix, AdsEvent event)
  {
    // set prefix
    event.SetPrefix(prefix);

    // store for later
    if (SettingsState.SS_LOADED != settingsState)
    {
      synchronized (delayedEvents)
      {
        GILogger.d("Added delayed event to send later: " + event.mEventName);
        delayedEvents.add(event);
      }

      // update settings if failed
      if (settingsState == SettingsState.SS_FAILED)
      {
        settingsState = SettingsState.SS_LOADING;
        settingsLoader.loadSettings(false, null);
      }
    }

    // stats sender
    Stats stats = GetStats();

    if (null != stats)
    {
      stats.SendEvent(event);
    }

    // notify services
    List<GIService> services = GetServices();

    for (GIService service : services)
    {
      service.IncomingEvent(event);
    }
  }

  /**
   * Runs on the UI thread through AlertError's runOnUiThread and uses the stored activity as the
   * dialog's context.
   */
  private void showAlertDialog(String error)
  {
    try
    {
      AlertDialog.Builder ad = new AlertDialog.Builder(activity);
      ad.setTitle("Error");
      ad.setMessage(error);
      ad.setCancelable(true);
      ad.show();
    } catch (Exception e)
    {
      GILogger.e("GIServices: AlertError: Cannot show alert dialog, exception: " + e.getMessage());
    }
  }

}
