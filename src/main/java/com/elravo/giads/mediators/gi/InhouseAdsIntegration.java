/*
 * Connects the in-house ad source to the GIAds session: it owns the CacheManager, restarts loading
 * on session, network, resume and enable events, and keeps per-key show counters in the app's
 * private SharedPreferences. Displayers call recordShow after starting an ad, and getInhouseShows
 * and getGlobalShows read the counts back. Counters under the gi_shows_ prefix are zeroed whenever
 * the stored day of month differs from today, while global_shows_ counters keep growing.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.timers.AdPlacementStrategy;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;
import java.util.Map;

public class InhouseAdsIntegration implements AdsSessionListener {
    private Activity activity;
    private String placement;
    private GIAds ads;
    private AdsFillState state;
    private CacheManager cache;

    public InhouseAdsIntegration(Activity c, String placement, GIAds ads) {
        this.placement = placement;
        this.activity = c;
        // The fill state is set to HAS_VIDEO here and not assigned anywhere else in this class.
        state = AdsFillState.HAS_VIDEO;
        this.ads = ads;
        // Building the CacheManager calls prepare at once, so a bid request goes out during
        // construction.
        cache = new CacheManager(this);
        // Registers the timer placement that the displayers later mark as shown.
        this.ads.GetTimers().RegisterPlacement(AdsSettings.GI_TIMER_PLACEMENT, AdPlacementStrategy.GI_INHOUSE, null);
    }

    @Override
    public void OnInternetAvailable() {
        // prepare itself skips READY and LOADING, so this check only saves a call; OnNewSession
        // and onResume follow the same pattern.
        if (!cache.isReady()) {
            cache.prepare();
        }
    }

    @Override
    public void OnNewSession() {
        if (!cache.isReady()) {
            cache.prepare();
        }
    }

    public int getGlobalShows(String placement) {
        // Test mode bypasses the stored counters, so callers see 0.
        if (GISettings.TEST_VIDEOS) {
            return 0;
        }
        clearDailyShows();
        try {
            return activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE).getInt("global_shows_" + placement, 0);
        } catch (Exception e) {
            GILogger.w("Failed to load wins: " + e.getMessage());
            return 0;
        }
    }

    public int getInhouseShows(String placement) {
        if (GISettings.TEST_VIDEOS) {
            return 0;
        }
        // Rolling over first means a count left from an earlier day reads as 0 on the first call
        // of a new day.
        clearDailyShows();
        try {
            return activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE).getInt("gi_shows_" + placement, 0);
        } catch (Exception e) {
            GILogger.w("Failed to load wins: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void SetDaysSinceInstall(int days) {

    }

    @Override
    public void SetUserCountry(String country) {

    }

    @Override
    public void SetUserID(String uid) {

    }

    @Override
    public void SetUserIap(boolean payer) {

    }

    @Override
    public void SetUserOrganic(boolean organic) {

    }

    @Override
    public void showInterstitial(String network, AdsSlotInterstitial slot, AdsInterstitialType type) {

    }

    // Daily show counters are reset once the day of month changes
    void clearDailyShows() {
        try {
            SharedPreferences pref = activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            // A missing day key reads as 0, which never equals a real day of month, so the first
            // call always writes today's day.
            int day = pref.getInt("gi_show_day", 0);
            if (day!=getDayOfMonth()) {
                GILogger.d("Should clear view cache");
                SharedPreferences.Editor edit = pref.edit();
                // Only gi_shows_ counters are zeroed; global_shows_ entries are left unchanged.
                for (Map.Entry<String,?> entry : pref.getAll().entrySet()) {
                    if (entry.getKey().startsWith("gi_shows_")) {
                        edit.putInt(entry.getKey(), 0);
                    }
                }
                edit.putInt("gi_show_day", getDayOfMonth());
                // commit applies the edit synchronously before the method returns.
                edit.commit();
                GILogger.d("Cleared views");
            }
        } catch (Exception e) {
        }
    }

    public GIAds getAds() {
        return ads;
    }

    public String getPlacement() {
        return placement;
    }

    public CacheManager getCache() {
        return cache;
    }

    public int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String getUserID() {
        return placement;
    }

    @Override
    public void onResume() {
        if (!cache.isReady()) {
            cache.prepare();
        }
    }

    @Override
    public Bidder getRewardedNetwork(AdsSlot slot) {
        // Each call creates a new GIRewardedAd for this integration's placement.
        return new GIRewardedAd(placement);
    }

    @Override
    public void setAdsEnabled(boolean enabled) {
        // The flag is stored before the check so that prepare, which returns early while disabled,
        // can now run.
        cache.setEnabled(enabled);
        if (enabled && !cache.isReady()) {
            cache.prepare();
        }
    }

    public void recordShow(String p) {
        // Rollover runs first so a new day's increment starts from a zeroed daily count.
        clearDailyShows();
        try {
            SharedPreferences pref = activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            int cur = pref.getInt("gi_shows_"+p, 0);
            edit.putInt("gi_shows_"+p, cur+1);
            cur = pref.getInt("global_shows_"+p, 0);
            edit.putInt("global_shows_"+p, cur+1);
            // Also stamps today's day so a later clearDailyShows does not zero the count just
            // written.
            edit.putInt("gi_show_day", getDayOfMonth());
            edit.commit();
        } catch (Exception e) {
            GILogger.w("Failed to save wins: " + e.getMessage());
        }
    }
}
