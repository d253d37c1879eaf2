/*
 * Shows a cached in-house ad for the auction by launching GIInhouseActivity with paths into the
 * app cache directory. It then turns the activity's result into listener events and a finished
 * report to GIAds. All ad data comes from the provider's session tracker, which is reset after
 * each result, so the next show needs a fresh session. ShowVideo must run before OnActivityResult,
 * because it stores ads and the listener.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

public class InhouseDisplayer implements AdsDisplayer {

    private String placement;
    private GiInhouseProvider cache;
    private String adId;
    private GIAds ads;
    private Context context;
    private AdsBidder bidder;
    private AdsSlot slot;
    private AdsDisplayListener listener;

    public InhouseDisplayer(String adId, String placement, AdsSlot slot, AdsBidder bidder, GiInhouseProvider cache) {
        this.adId = adId;
        this.placement = placement;
        this.cache = cache;
        this.slot = slot;
        this.bidder = bidder;
    }

    @Override
    public String GetAdID() {
        // A null ad ID from the session tracker is reported as an empty string.
        return cache.getSessionTracker().getAdId() == null ? "" : cache.getSessionTracker().getAdId();
    }

    @Override
    public AdsBidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetFID() {
        return cache.getSessionTracker().getFid() == null ? "" : cache.getSessionTracker().getFid();
    }

    @Override
    public String GetPlacement() {
        return "";
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public boolean IsVideoPrepared() {
        // Always false; readiness is checked through RequestVideo instead.
        return false;
    }

    @Override
    public void OnActivityResult(int reqCode, int resCode, Intent data) {
        // Results with other request codes, or arriving before ShowVideo has set ads, are ignored.
        if (reqCode == AdsSettings.GI_REQUEST_CODE && ads != null) {
            int give_real_reward = 0;
            int give_click = 0;
            boolean isCompleted = false;
            boolean isClicked = false;
            if (resCode == Activity.RESULT_OK) {
                GILogger.d("Result code is OK, getting data");
                if (data != null) {
                    // Missing data leaves both flags at 0, which reports a cancelled view with no
                    // click.
                    give_real_reward = data.getIntExtra("give_reward", 0);
                }
                if (data != null) {
                    give_click = data.getIntExtra("give_clicked", 0);
                }
                GILogger.d("Give result: " + give_real_reward);
                GILogger.d("Click result: " + give_click);
                // reward is true when give_clicked is 1 and feeds only isClicked; completion comes
                // from give_reward.
                final boolean reward = (give_click == 1);
                isClicked = reward;
                if (give_real_reward == 1) {
                    isCompleted = true;
                    listener.OnVideoFinished();
                } else {
                    listener.OnVideoCancelled();
                }
            } else {
                GILogger.d("Result code is non-ok: " + resCode + " so video failed");
                // RESULT_CANCELED counts as a user cancel; any other non-OK code is reported as a
                // failure.
                if (resCode == Activity.RESULT_CANCELED) {
                    listener.OnVideoCancelled();
                } else {
                    listener.OnVideoFailed("Failed due to some technical issues");
                }
            }
            ads.DisplayerFinished(this, isCompleted, isClicked);
            // The tracker is reset only after GIAds has been told the outcome.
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
        intent.putExtra("gi_video_url", context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getVideoName() + ".mp4");
        intent.putExtra("gi_final_url", "file://" + context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getFid() + "/index.html");
        intent.putExtra("gi_meta_url", context.getCacheDir().getAbsolutePath() + "/" + cache.getSessionTracker().getFid() + "/meta.json");
        intent.putExtra("gi_ad_id", cache.getSessionTracker().getVideoName());
        intent.putExtra("gi_app_id", ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 0);
        // The result comes back through OnActivityResult with GI_REQUEST_CODE.
        activity.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);

        // Every registered GiInhouseProvider records the show with this tracker's preferred ad ID,
        // not only the one this displayer holds.
        for (AdsIntegration i : ads.GetIntegrations()) {
            if (i instanceof GiInhouseProvider) {
                ((GiInhouseProvider)i).recordShow(cache.getSessionTracker().getPreferredAdId());
            }
        }
        // Started is signalled once the activity launch has been requested, not when playback
        // begins.
        listener.OnVideoStarted();
    }
}
