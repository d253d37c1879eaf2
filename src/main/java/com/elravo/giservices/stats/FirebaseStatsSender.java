/*
 * Forwards ad, item and custom stats events to Firebase Analytics and pulls Firebase Remote Config
 * on creation and on each resume. Each logging method sets the install id (or slot) as the
 * Firebase user id, fills a Bundle and logs a named event, catching every exception so analytics
 * failures never reach the caller. Remote config fetching is throttled by server time, waits on a
 * background path until the host activity exists, then runs the fetch on the UI thread. A
 * successful fetch turns changed "pred_" keys into events routed through the stats layer, caching
 * their values in settings, and forwards every "bonus_" key to GIServices.
 */
package com.elravo.giservices.stats;

import android.os.Bundle;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

class FirebaseStatsSender extends StatsSender {
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private long lastFetchTime = 0;
    /**
     * If FirebaseAnalytics cannot be created, the filter is not created either and
     * mFirebaseAnalytics stays null; the later logging calls then fail inside their own try blocks
     * and only log.
     */
    public FirebaseStatsSender(GIServices parent) {
        super(Stats.SENDER_FIREBASE);

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(parent.GetContext());
            CreateFilter(parent,"firebase_filter");
            GILogger.d("Firebase inited");
        }
        catch (Exception exc) {
            GILogger.d("Firebase failed to init: " + exc.getMessage());
        }

        // Runs outside the try above, so remote config is set up even when analytics failed to
        // initialise.
        UpdateDebugMirrorFlag();

    }

    @Override
    public void Flush() {
    }

    @Override
    public void OnAuctionStarted(String installId, int count, String service, String extra, String adid) {

    }

    @Override
    public void OnBidderFailed(String installId, int count, String service, String extra, String adid) {

    }

    @Override
    public void OnAuctionFailed(String installId, int count, String service, String extra, String adid) {

    }

    @Override
    public void OnAuctionTimedout(String installId, int count, String service, String extra, String adid) {

    }

    @Override
    public void OnAuctionCompleted(String installId, int count, String service, String extra, String adid, String adid_parent, float price) {

    }

    @Override
    public void OnItemUsed(String slot, int count, String item_id) {
        try {
            mFirebaseAnalytics.setUserId(slot);
            Bundle bundle = new Bundle();
            bundle.putString("gameslot",item_id);
            mFirebaseAnalytics.logEvent("item_used", bundle);
            GILogger.d("Firebase: item_usedt");
        } catch (Exception e) {
            GILogger.d("Firebase: failed: " + e.getMessage());
        }
    }

    @Override
    public void OnResume(int count) {
        // Each resume asks for a config refresh; refreshRemoteConfig drops it if the last fetch
        // was too recent.
        refreshRemoteConfig();
    }

    @Override
    public void OnInit(String installId, String status, int count, String error) {
    }

    @Override
    public void OnInitAds(int count, String enabled) {
    }

    @Override
    public void OnSlotOnScreen(String installId, int impression_count, String gameslot, String slot, String status, boolean has_item, boolean has_video, boolean has_rewardedvideo) {
        try {
            mFirebaseAnalytics.setUserId(installId);
            Bundle bundle = new Bundle();
            bundle.putString("gameslot", gameslot);
            bundle.putString("slot", slot);
            // The same bundle is logged under two event names, so each on-screen slot counts once
            // in each.
            mFirebaseAnalytics.logEvent("ad_prompt", bundle);
            mFirebaseAnalytics.logEvent("gi_prompt", bundle);
            GILogger.d("Firebase: ad_prompt / gi_prompt");
        } catch (Exception e) {
            GILogger.d("Firebase: failed: " + e.getMessage());
        }
    }

    @Override
    public void OnPrerollPlayed(String installId, int count, String gameslot) {
    }

    @Override
    public void OnLogGIResult(int busy, int started, int noads, int error, int closed, int stuck, int finished) {
    }

    @Override
    public void OnRequestVideo(String installId, int impression_count, String gameslot, String slot, AdsRequestPersonalizedEnum personalized) {
    }

    @Override
    public void OnAFIDSet(String installId, String afid) {}

    @Override
    public void OnUserIDSet(String installId, String userid) {}

    @Override
    public void OnInsentiveShown(String installId, int impression_count, String gameslot, String slot) {
    }

    @Override
    public void OnImpressionConfirm(String installId, int count, String gameslot, String slot, String netid, String adid, int price) {
    }

    @Override
    public void OnRequestVideoFailed(String installId, int count, String gameslot, String slot, String network, String error, String fillid, AdsRequestPersonalizedEnum personalized) {
    }

    @Override
    public void OnRequestVideoCompleted(String installId, int count, String gameslot, String slot, String status, String network, AdsRequestPersonalizedEnum personalized) {
    }

    @Override
    public void OnVideoStarted(String installId, int impression_count, String gameslot, String slot, String network, String price, String fillid, String placementid) {
        try {
            mFirebaseAnalytics.setUserId(installId);
            Bundle bundle = new Bundle();
            bundle.putString("gameslot", gameslot);
            bundle.putString("slot", slot);
            bundle.putString("net", network);
            // The price string is stored under the "adid" key.
            bundle.putString("adid", price);
            bundle.putString("fid", fillid);
            mFirebaseAnalytics.logEvent("gi_impression", bundle);
            GILogger.d("Firebase: gi_impression");
        } catch (Exception e) {
            GILogger.d("Firebase: failed: " + e.getMessage());
        }
    }

    @Override
    public void OnVideoFinished(String installId, int impression_count, String gameslot, String slot, String network, boolean finished, boolean skipped, String price, String fillid, String url, String placementid) {
        // Only completed videos are logged as gi_reward; skipped or unfinished ones produce no
        // event.
        if(finished) {
            try {
                mFirebaseAnalytics.setUserId(installId);
                Bundle bundle = new Bundle();
                bundle.putString("gameslot", gameslot);
                bundle.putString("slot", slot);
                bundle.putString("net", network);
                bundle.putString("adid", price);
                bundle.putString("fid", fillid);
                mFirebaseAnalytics.logEvent("gi_reward", bundle);
                GILogger.d("Firebase: gi_reward");
            } catch (Exception e) {
                GILogger.d("Firebase: failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void OnPause(int count) {
    }

    @Override
    public void OnPurchase(String installId, String gameslot, String slot, String data, String payment, String id, int count, boolean has_video, String encoded_price) {
    }

    @Override
    public void SendEvent(String installId, AdsEvent event) {
        try {
            mFirebaseAnalytics.setUserId(installId);
            Bundle bundle = new Bundle();
            for(AdsEvent.Attribute attr : event.mAttributes) {
                bundle.putString(event.mPrefix+"_"+attr.mName, attr.mValue);
                GILogger.d(event.mPrefix+"_"+attr.mName + "=" + attr.mValue);
            }
            for(AdsEvent.Metric metr : event.mMetrics) {
                bundle.putDouble(event.mPrefix+"_"+metr.mName, metr.mValue);
                GILogger.d(event.mPrefix+"_"+metr.mName + "=" + metr.mValue);
            }
            mFirebaseAnalytics.logEvent(event.mPrefix+"_"+ event.mEventName, bundle);
            GILogger.d("Firebase: custom event: " + event.mPrefix + "_" + event.mEventName);
        } catch (Exception e) {
            GILogger.d("Firebase: failed: " + e.getMessage());
        }
    }

    /**
     * Keeps the Remote Config instance used by fetchConfig and triggers a first fetch.
     */
    public void UpdateDebugMirrorFlag() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        refreshRemoteConfig();
    }

    // region Firebase Remote Config

    public void refreshRemoteConfig() {
        // Throttles fetches using the "fetch_min_time" setting (default 60) in the units of
        // GetServerTime. Because lastFetchTime starts at 0, the first call fetches once server
        // time is at least the minimum.
        long diff = mServices.GetServerTime() - lastFetchTime;
        long min_time = mServices.GetSettings().GetSettingInt("fetch_min_time", 60);
        if (diff < min_time) {
            return;
        }

        // The timestamp is recorded before the fetch starts, so a fetch that later fails still
        // blocks retries until the minimum time passes.
        lastFetchTime = mServices.GetServerTime();
        final boolean isTest = AdsSettings.IS_TEST == 1;
        // The wait for an activity goes through GIAsync so the caller is not held up while the
        // loop sleeps.
        new GIAsync(() -> waitForActivityThenFetch(isTest));
    }

    private void waitForActivityThenFetch(boolean isTest)
    {
        // Polls once a second with no limit, so the fetch only starts after GIServices has an
        // activity.
        while(mServices.GetActivity() == null)
        {
            try {
                GILogger.d("FirebaseStatsSender: FetchRemoteConfig: waiting for activity to be present (GIServices.Init() call) for 1 more second...");
                Thread.sleep(1000);
            }
            catch(Exception exc) {
                GILogger.w("FirebaseStatsSender: FetchRemoteConfig: something is wrong during waiting for an activity: " + exc.getMessage());
            }
        }
        try {
            // The fetch runs on the UI thread with the activity, which fetchConfig also registers
            // as the completion listener's owner.
            mServices.GetActivity().runOnUiThread(() -> fetchConfig(isTest));
        } catch (Exception exc) {
            GILogger.e("FirebaseStatsSender: FetchRemoteConfig: Cannot run ui thread to settle loading enabled, exception: " + exc.getMessage());
        }
    }

    private void fetchConfig(boolean isTest) {
        // Firebase treats this as the longest age of cached values in seconds; test builds use 0
        // so each fetch goes to the server.
        long cacheExpiration = GISettings.REMOTE_CONFIG_CACHE;
        if (isTest) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(mServices.GetActivity(), (Task<Void> task) -> {
            if (task.isSuccessful()) {
                // The values are activated before they are read below.
                mFirebaseRemoteConfig.activate();
                GILogger.d("FirebaseStatsSender: FetchRemoteConfig: remote config fetched");
                Map<String, FirebaseRemoteConfigValue> allRemoteEvents = mFirebaseRemoteConfig.getAll();
                for (String key : allRemoteEvents.keySet()) {
                    GILogger.d("FirebaseStatsSender: FetchRemoteConfig: '" + key + "' = '" + Objects.requireNonNull(allRemoteEvents.get(key)).asString() + "'");
                }
                try {
                    Set<String> allPredictedEvents = mFirebaseRemoteConfig.getKeysByPrefix("pred_");
                    GILogger.d("FirebaseStatsSender: FetchRemoteConfig: got predicted events: " + allPredictedEvents.size());
                    for (String eventName : allPredictedEvents) {
                        // Each key has its own try block so one bad entry does not stop the rest.
                        try {
                            String eventSettingValue = mFirebaseRemoteConfig.getString(eventName);
                            String eventSettingName = "firebase_remote_config_" + eventName;
                            // A "pred_" value is acted on only when its cached copy is missing or
                            // different. For key "pred_x" with value "a,b", the pieces "a" and "b"
                            // go to SendEventTo together with an event named "pred_x", and the
                            // value is cached, so a later fetch with the same value does nothing.
                            if ((!mServices.IsSettingPresent(eventSettingName)) || (!eventSettingValue.equals(mServices.GetSettingString(eventSettingName, "")))) {
                                GILogger.d("FirebaseStatsSender: FetchRemoteConfig: got event: '" + eventName + "' with '" + eventSettingValue + "' which differs from a cached one '" + mServices.GetSettingString(eventSettingName, "") + "'");
                                String[] arr = eventSettingValue.split(",");
                                mServices.GetStats().SendEventTo(new AdsEvent(eventName), arr);
                                mServices.SetSetting(eventSettingName, eventSettingValue);
                            } else {
                                GILogger.d("FirebaseStatsSender: FetchRemoteConfig: got event: '" + eventName + "' with '" + eventSettingValue + "' which is equal to locally cached, do nothing");
                            }
                        } catch (Exception exc) {
                            GILogger.w("FirebaseStatsSender: FetchRemoteConfig: exception on parsing remote config: " + exc.getMessage());
                        }
                    }
                    // Bonus keys are not cached, so every successful fetch forwards all of them to
                    // OnIncomingBonus again.
                    for (String bonusMessage : mFirebaseRemoteConfig.getKeysByPrefix("bonus_")) {
                        try {
                            mServices.OnIncomingBonus(bonusMessage, mFirebaseRemoteConfig.getString(bonusMessage));
                        } catch (Exception e) {
                            GILogger.w("FirebaseStatsSender: FetchRemoteConfig: Failed to parse bonuses: " + e.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    GILogger.w("FirebaseStatsSender: FetchRemoteConfig: Failed to parse remove config: " + ex.getMessage());
                }
            } else {
                // Failed fetches are only logged; the throttle timestamp set earlier still holds.
                Exception exception = task.getException();
                GILogger.d("FirebaseStatsSender: FetchRemoteConfig: Remote config failed: " + (exception != null ? exception.getMessage() : "unknown (no exception)"));
            }
        });
    }

    // endregion
}
