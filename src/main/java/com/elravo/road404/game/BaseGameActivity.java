/*
 * Abstract Unity activity that connects the GIServices bundle and many SDK helpers to the Android
 * lifecycle. onCreate builds the static GIServices, GITraf and GIAds objects, starts the Unity
 * player, then starts each helper in a fixed order. Later callbacks forward to the same helpers
 * and services. Each mServices call is wrapped so that a failure is logged and the callback goes
 * on, but helper calls are not wrapped.
 */
package com.elravo.road404.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bolts.AppLinks;

import com.elravo.giads.GIAds;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.GISettings;
import com.elravo.gitraf.GITraf;
import com.elravo.road404.AndroidNativeNotch.AndroidNativeNotch;
import com.elravo.road404.appsflyer.AppsFlyerHelper;
import com.elravo.road404.chartboost.ChartboostHelper;
import com.elravo.road404.d2d.Dev2DevHelper;
import com.elravo.road404.deviceinfo.DeviceInfo;
import com.elravo.road404.facebook.FacebookController;
import com.elravo.road404.facebook.FacebookProxy;
import com.elravo.road404.fanzay.FanzayManager;
import com.elravo.road404.flurry.FlurryHelper;
import com.elravo.road404.giadsVideoAds.GIAdsVideoAdsHelper;
import com.elravo.road404.helpshift.HelpshiftHelper;
import com.elravo.road404.mat.MATHelper;
import com.elravo.road404.tools.Tools;
import com.elravo.road404.twitter.TwitterManager;
import com.unity3d.player.UnityPlayerActivity;

public abstract class BaseGameActivity extends UnityPlayerActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    final private String GITAG = "GIAds";
    final private String DEFAULT_BUNDLE_VERSION = "1.0";

    /**
     * These static fields are set on each onCreate and outlive the activity. A field whose init
     * step threw keeps its earlier value, which is null on first launch.
     */
    public static GITraf mGITraf;
    public static GIAds mGiAds;
    public static GIServices mServices;

    /**
     * Set first in onCreate and never cleared. It is null before the first onCreate and then
     * points at the most recently created activity.
     */
    private static Activity _instance = null;

    /**
     * Created in onCreate and then used without checks in onStart, onStop, onResume,
     * onActivityResult and onSaveInstanceState, so those callbacks rely on onCreate having reached
     * that point.
     */
    private FacebookController mFacebookController;

    public static Activity Instance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        _instance = this;

        Log.i(GITAG, "init");
        // Services and ads are initialized before super.onCreate, so they exist before the Unity
        // player starts. A failure is logged and the rest of onCreate goes on.
        try
        {
            mServices = new GIServices(getApplication(), "te");
            // Init returns the object used from here on, so the field takes its result instead of
            // keeping the constructed instance.
            mServices = mServices.Init(this);
            mServices.WithAFID("YOUR_APPSFLYER_DEV_KEY");

            mGITraf = (GITraf)mServices.InitTraf("YOUR_APPSFLYER_DEV_KEY", Tools.GetUserId());
            // This static setting is written before InitAds runs a few lines below.
            GISettings.PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

            // Passes the SDK label, the GIServices SDK version and the app versionName (or the
            // fallback) to AppsFlyerHelper.
            AppsFlyerHelper.sdkInit("GITraf", mServices.GetSDKVersion(), getBundleVersion());

            mGiAds = (GIAds)mServices.InitAds(this);
            GIAdsVideoAdsHelper.Init(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }

        getApplicationContext();

        super.onCreate(aSavedInstanceState);

        // StrictMode exists from API 9, so the check for newer than FROYO guards the call.
        // permitAll lifts the thread policy, so disk and network work on the main thread is not
        // flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy vThreadPolicy =  new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(vThreadPolicy);
        }

        // Helpers start after super.onCreate in this order. HelpshiftHelper gets _instance, which
        // by now equals this.
        HelpshiftHelper.onCreate(_instance, getApplication());
        ChartboostHelper.onCreate(this);
        MATHelper.OnCreate(this);
        Dev2DevHelper.onCreate(this);
        FlurryHelper.OnCreate(this);
        AppsFlyerHelper.OnCreate(this);
        FacebookProxy.GetInstance().OnCreate(this);
        mFacebookController = new FacebookController();
        mFacebookController.onMainActivityCreate(aSavedInstanceState);
        FanzayManager.Instance().onCreate(aSavedInstanceState, this, getBundleVersion());
        DeviceInfo.onMainActivityCreate(aSavedInstanceState);

        // Both lookups fall back to the literal "defaultValue" when GameDataProvider has no entry.
        String projectID = GameDataProvider.Instance().GetValue("Dev2DevAppID", "defaultValue");
        String projectKey = GameDataProvider.Instance().GetValue("Dev2DevSecret", "defaultValue");
        // The null check only skips InitD2D. If mServices is null, the OnCreate call below throws,
        // and the catch logs it.
        if (mServices != null)
            mServices.InitD2D(projectID, projectKey);
        try
        {
            mServices.OnCreate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // AndroidNativeNotch receives the activity only once its view is attached to a window,
        // after the superclass has handled the attach.
        AndroidNativeNotch.onAttachedToWindow(this);
    }

    @Override
    protected void onDestroy()
    {
        // Helpers and services are torn down before super.onDestroy. A failure in mServices is
        // logged and super.onDestroy still runs.
        FanzayManager.Instance().onDestroy(this);

        ChartboostHelper.onDestroy(this);
        FacebookProxy.GetInstance().OnDestroy();

        try
        {
            mServices.OnDestroy();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ChartboostHelper.onStart(this);
        FlurryHelper.OnStart(this);
        Dev2DevHelper.onStart(this);
        DeviceInfo.onMainActivityStart();
        mFacebookController.onMainActivityStart();

        // This is the latest intent, because onNewIntent stores each new one with setIntent.
        Intent aIntent = getIntent();

        if (aIntent != null)
        {
            Uri targetUrl = AppLinks.getTargetUrl(aIntent);

            // Only a non-null target URL is passed on to Tools.addDeepLink. The same intent is
            // checked again on every onStart.
            if (targetUrl != null)
            {
                Log.i( "BaseGameActivity", "targetUrl=" + targetUrl.toString() );
                Tools.addDeepLink(targetUrl.toString());
            }
        }
        // The immersive flags need API 19. They hide the status and navigation bars, and the
        // sticky flag lets the bars show briefly on a swipe before hiding again. The flags are
        // applied again on each onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View aView = findViewById(android.R.id.content);
            aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        ChartboostHelper.onStop(this);
        FlurryHelper.OnStop(this);
        Dev2DevHelper.onStop();
        mFacebookController.onMainActivityStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Each receiver gets the same result in turn. A failure in mServices is logged and does
        // not stop Fanzay or the Facebook classes from receiving it.
        try
        {
            mServices.OnActivityResult(requestCode, resultCode, data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }
        FanzayManager.Instance().onActivityResult(requestCode, resultCode, data);
        FacebookProxy.GetInstance().OnActivityResult(requestCode, resultCode, data);
        mFacebookController.onMainActivityActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mFacebookController.onMainActivitySaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Stores the intent so the deep-link check in onStart reads this one instead of the launch
        // intent.
        setIntent(intent);
        TwitterManager.Instance().onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Errors from mServices, including a null mServices, are logged, and the Fanzay and
        // Facebook pause calls still run.
        try
        {
            mServices.OnPause(_instance);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }
        FanzayManager.Instance().onPause();

        FacebookProxy.GetInstance().OnPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Guarded the same way as onPause. The other helpers resume afterwards in this order.
            mServices.OnResume(_instance);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(GITAG, String.valueOf(ex));
        }
        FanzayManager.Instance().onResume();

        MATHelper.onResume(this);
        FacebookProxy.GetInstance().OnResume();
        mFacebookController.onMainActivityResume(this);
        TwitterManager.Instance().onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Fanzay sees the key first. If it returns true, the event counts as handled and the
        // superclass never sees it.
        return FanzayManager.Instance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When ChartboostHelper reports the back press as handled, the superclass back handling is
        // skipped.
        if (ChartboostHelper.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    public FacebookController getFacebookController()
    {
        return mFacebookController;
    }

    /**
     * Returns versionName from the package manager. It falls back to DEFAULT_BUNDLE_VERSION when
     * the package manager is null or the package is not found.
     */
    public String getBundleVersion ()
    {
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Tools.showExceptionLog(e);
        }
        return  DEFAULT_BUNDLE_VERSION;
    }

    /**
     * Shows a dialog on the UI thread, with Instance() as its context. The dialog cannot be
     * cancelled and its only button leads to the store and then ends the app, so the game cannot
     * be resumed from it.
     */
    public void showGPSRedirectDialog(final String title, final String message) {
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseGameActivity.Instance());
                builder
                        .setTitle( title )
                        .setMessage( message )
                        .setNeutralButton("Open Google Play", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                                // Runs after either store launch. System.exit ends the whole
                                // process, not just this activity.
                                finish();
                                System.exit(0);
                            }
                        })
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        });
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 0, and only when it has not been granted
     * yet.
     */
    private void requestPermissions()
    {
        if (ContextCompat.checkSelfPermission(Instance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Instance(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Required by OnRequestPermissionsResultCallback. The grant results are not read here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
