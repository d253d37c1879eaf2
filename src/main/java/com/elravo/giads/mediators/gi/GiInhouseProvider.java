/*
 * Serves as the in-house ad integration. It hands out video displayers bound to its unit id and
 * keeps per-ad show counters in the app's shared preferences. Each id has a "gi_shows_" count that
 * is zeroed when the stored day changes, and a "global_shows_" count that is never cleared here.
 * Every count read and every recordShow first runs resetDailyCountsIfNeeded, so a count left from
 * an earlier day is zeroed before it is read or incremented. The InhouseCache tracker is prepared
 * on a new session, when internet returns, on activation or on ensureSession.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.GIAds;
import com.elravo.giads.loading.AdsLoadState;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.timers.AdPlacementStrategy;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;
import java.util.Map;

public class GiInhouseProvider implements AdsIntegration {

    private Activity activity;
    private String unitId;

    /**
     * Set to HAS_VIDEO in the constructor and never changed anywhere in this class.
     */
    private AdsLoadState availability;
    private GIAds ads;
    private InhouseCache sessionTracker;

    public GiInhouseProvider(Activity activity, String unitId, GIAds ads)
    {
        this.unitId = unitId;
        this.activity = activity;
        this.availability = AdsLoadState.HAS_VIDEO;
        this.ads = ads;
        this.sessionTracker = new InhouseCache(this);
        // Registers the in-house timer placement with the GI_INHOUSE strategy as soon as the
        // provider exists.
        ads.GetTimers().RegisterPlacement(AdsSettings.GI_TIMER_PLACEMENT, AdPlacementStrategy.GI_INHOUSE, null);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnInternetAvailable() {
        if (!this.sessionTracker.isReady()) {
            this.sessionTracker.prepare();
        }
    }

    @Override
    public void OnNewSession() {
        if (!this.sessionTracker.isReady()) {
            this.sessionTracker.prepare();
        }
    }

    @Override
    public void SetDaysSinceInstall(int days) {

    }

    @Override
    public void SetUserCountry(String country) {

    }

    @Override
    public void SetUserID(String id) {

    }

    @Override
    public void SetUserIap(boolean hadIap) {

    }

    @Override
    public void SetUserOrganic(boolean organic) {

    }

    /**
     * Returns the lifetime show count for the id. The reset step before the read only touches
     * daily keys, so this value keeps growing across days. It is zero when test videos are on,
     * when nothing is stored, or when the read throws.
     */
    public int getGlobalShows(String id) {
        if (GISettings.TEST_VIDEOS) {
            return 0;
        }
        resetDailyCountsIfNeeded();
        try{
            SharedPreferences prefs = activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            return prefs.getInt("global_shows_" + id, 0);
        }
        catch(Exception ex){
            GILogger.w("Failed to load wins: " + ex.getMessage());
        }
        return 0;
    }

    @Override
    public AdsBidder createVideoDisplayer(AdsSlot slot) {
        return new GiVideoDisplayer(unitId);
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void showInterstitial(String id, AdsSlotInterstitial slot, AdsInterstitialType type) {

    }

    @Override
    public void setActive(boolean active) {
        // The enabled flag is set first, so prepare runs on a tracker already marked active.
        // Deactivating only disables the tracker and does not reset it.
        this.sessionTracker.setEnabled(active);
        if (active && !this.sessionTracker.isReady()) {
            this.sessionTracker.prepare();
        }
    }

    /**
     * Returns today's show count for the id, or zero when test videos are on, nothing is stored,
     * or the read throws.
     */
    public int getGiShows(String id) {
        if (GISettings.TEST_VIDEOS) {
            return 0;
        }
        resetDailyCountsIfNeeded();
        try{
            SharedPreferences prefs = this.activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            return prefs.getInt("gi_shows_" + id, 0);
        }
        catch(Exception ex){
            GILogger.w("Failed to load wins: " + ex.getMessage());
        }
        return 0;
    }

    @Override
    public void ensureSession() {
        if (!this.sessionTracker.isReady()) {
            this.sessionTracker.prepare();
        }
    }

    // Resets the per-day show counters when the stored day differs from today
    void resetDailyCountsIfNeeded() {
        try{

            SharedPreferences prefs = this.activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            // A missing day key reads as 0, which never equals a day of month (1 to 31), so the
            // first call always stores today's day.
            int gidate = prefs.getInt("gi_show_day", 0);

            if (gidate == this.getDayOfMonth()) {
                return;
            }
            GILogger.d("Should clear view cache");
            SharedPreferences.Editor editor = prefs.edit();
            Map<String,?> keys = prefs.getAll();

            // Scans every stored key and zeroes only those with the daily prefix, so
            // "global_shows_" entries keep their totals.
            for(Map.Entry<String,?> entry : keys.entrySet()){
                if (entry.getKey().startsWith("gi_shows_")) {
                    editor.putInt(entry.getKey(), 0);
                }
            }

            editor.putInt("gi_show_day", this.getDayOfMonth());
            editor.commit();
            GILogger.d("Cleared views");

        }
        catch(Exception ex){
        }
    }

    /**
     * Increments both counters for the id and stamps today's day. For example, with gi_shows_x at
     * 2 and global_shows_x at 7, one call leaves 3 and 8. The daily reset runs first, so a count
     * from an earlier day restarts from 0.
     */
    public void recordShow(String id) {
        resetDailyCountsIfNeeded();
        try{

            SharedPreferences prefs = this.activity.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("gi_shows_" + id, prefs.getInt("gi_shows_" + id, 0) + 1);
            editor.putInt("global_shows_" + id, prefs.getInt("global_shows_" + id, 0) + 1);
            editor.putInt("gi_show_day", this.getDayOfMonth());
            editor.commit();
        }
        catch(Exception ex){
            GILogger.w("Failed to save wins: " + ex.getMessage());
        }
    }

    public GIAds getAds() {
        return ads;
    }

    public String getSlotId() {
        return unitId;
    }

    public InhouseCache getSessionTracker(){
        return this.sessionTracker;
    }

    /**
     * Only the day of month is stored and compared in "gi_show_day", so the daily counters reset
     * whenever this number differs from the stored one.
     */
    public int getDayOfMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
