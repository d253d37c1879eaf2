/*
 * Plays the cached in-house ad with no bidder or slot, and always reports itself as prepared. It
 * launches GIInhouseActivity with the same cache paths and result handling as InhouseDisplayer.
 * Unlike InhouseDisplayer, it records the show only on its own provider, using the default ad ID.
 * ShowVideo must run before OnActivityResult, which needs the stored ads and listener.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

public class InhouseFallbackDisplayer implements AdsDisplayer {

    private GiInhouseProvider cache;
    private String adId;
    private GIAds ads;
    private Context context;
    private AdsDisplayListener listener;

    /**
     * adId may be null or empty; GetAdID then falls back on the session tracker's video name.
     */
    public InhouseFallbackDisplayer(GiInhouseProvider cache, String adId) {
        this.cache = cache;
        this.adId = adId;
    }

    @Override
    public String GetAdID() {
        if (adId == null || adId.isEmpty()) {
            return cache.getSessionTracker().getVideoName();
        }
        return adId;
    }

    @Override
    public AdsBidder GetBidder() {
        return null;
    }

    @Override
    public String GetFID() {
        return cache.getSessionTracker().getFid();
    }

    @Override
    public String GetPlacement() {
        return "";
    }

    @Override
    public AdsSlot GetSlot() {
        return null;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public boolean IsVideoPrepared() {
        // Always true; actual readiness is checked in RequestVideo through the session tracker.
        return true;
    }

    @Override
    public void OnActivityResult(int reqCode, int resCode, Intent data) {
        // Only GI_REQUEST_CODE results that arrive after ShowVideo are handled; all others are
        // ignored.
        if (reqCode == AdsSettings.GI_REQUEST_CODE && ads != null) {
            int give_real_reward = 0;
            int give_click = 0;
            boolean isCompleted = false;
            boolean isClicked = false;
            if (resCode == Activity.RESULT_OK) {
                GILogger.d("Result code is OK, getting data");
                // Without data both extras stay 0, so the view counts as cancelled with no click.
                if (data != null) {
                    give_real_reward = data.getIntExtra("give_reward", 0);
                }
                if (data != null) {
                    give_click = data.getIntExtra("give_clicked", 0);
                }
                GILogger.d("Give result: " + give_real_reward);
                GILogger.d("Click result: " + give_click);
                final boolean reward = (give_click == 1);
                // isClicked follows give_clicked; only give_reward equal to 1 marks completion and
                // calls OnVideoFinished.
                isClicked = reward;
                if (give_real_reward == 1) {
                    isCompleted = true;
                    listener.OnVideoFinished();
                } else {
                    listener.OnVideoCancelled();
                }
            } else {
                GILogger.d("Result code is non-ok: " + resCode + " so video failed");
                // Non-OK results split into a user cancel for RESULT_CANCELED and a failure for
                // any other code.
                if (resCode == Activity.RESULT_CANCELED) {
                    listener.OnVideoCancelled();
                } else {
                    listener.OnVideoFailed("Failed due to some technical issues");
                }
            }
            ads.DisplayerFinished(this, isCompleted, isClicked);
            // The tracker is reset after reporting, so the next show needs a freshly prepared
            // session.
            cache.getSessionTracker().reset();
        }
    }

    @Override
    public void RequestVideo(Context context, AdsLoadCallback adsLoadCallback) {
        if (cache.getSessionTracker().isReady()) {
            adsLoadCallback.OnRequestSuccess();
        }
        else {
            adsLoadCallback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener adsDisplayListener) {
        this.ads = ads;
        listener = adsDisplayListener;
        context = activity;
        Intent intent = new Intent(context, GIInhouseActivity.class);
        // The video is at cacheDir/videoName.mp4, and the end page and metadata are under
        // cacheDir/fid, with the end page given as a file URL.
        intent.putExtra("gi_video_url", context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getVideoName() + ".mp4");
        intent.putExtra("gi_final_url", "file://" + context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getFid() + "/index.html");
        intent.putExtra("gi_meta_url", context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getFid() + "/meta.json");
        intent.putExtra("gi_ad_id", cache.getSessionTracker().getVideoName());
        intent.putExtra("gi_app_id", ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 0);
        activity.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);

        // Unlike the auction displayer, only this provider records the show, and it uses the
        // default ad ID.
        cache.recordShow(cache.getSessionTracker().getDefaultAdId());
        // Started is reported right after the launch request.
        listener.OnVideoStarted();
    }
}
