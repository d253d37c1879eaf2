/*
 * Displays the cached ad held by the integration's CacheManager in GIInhouseActivity, keeping the
 * slot and bidder it was built with for GIAds. ShowVideo stores the GIAds, listener and activity
 * that OnActivityResult needs, starts the activity, marks the in-house timer as shown and records
 * the show with every InhouseAdsIntegration registered on GIAds. The activity's result is mapped
 * to finished, cancelled or failed callbacks, reported to GIAds, and followed by a cache reset
 * that starts the next bid.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

public class InhouseCachedVideoDisplayer implements AdsDisplayer {
    private String placement;
    private InhouseAdsIntegration integration;
    private GIAds ads;
    private AdsDisplayListener listener;
    private Context activity;

    private String adId;
    private AdsSlot slot;
    private Bidder bidder;

    public InhouseCachedVideoDisplayer(String placement, String adId, AdsSlot slot, Bidder bidder, InhouseAdsIntegration integration) {
        this.placement = placement;
        this.adId = adId;
        this.integration = integration;
        this.slot = slot;
        this.bidder = bidder;
    }

    @Override
    public String GetAdID() {
        // Prefers the bid's local path, else the fetcher's video id, and turns null into an empty
        // string.
        return integration.getCache().getUrl() == null ? "" : integration.getCache().getUrl();
    }

    @Override
    public Bidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetFID() {
        // A null path from the fetcher becomes an empty string.
        return integration.getCache().getCachePath() == null ? "" : integration.getCache().getCachePath();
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
        return false;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AdsSettings.GI_REQUEST_CODE) {
            boolean dataResult = false;
            boolean click = false;
            // Results before any ShowVideo are dropped, since ads and listener are still null.
            if (ads != null) {
                if (resultCode == Activity.RESULT_OK) {
                    GILogger.d("Result code is OK, getting data");
                    // A null Intent counts as neither rewarded nor clicked.
                    int giveResult = data!=null?data.getIntExtra("give_reward", 0):0;
                    int clickResult = data!=null?data.getIntExtra("give_clicked", 0):0;
                    GILogger.d("Give result: " + giveResult);
                    GILogger.d("Click result: " + clickResult);
                    dataResult = false;
                    click = clickResult == 1;
                    // The reward is granted only when give_reward equals 1; 0 or any other value
                    // reports a cancel.
                    if (giveResult == 1) {
                        dataResult = true;
                        listener.OnVideoFinished();
                    } else {
                        listener.OnVideoCancelled();
                    }
                } else {
                    dataResult = false;
                    GILogger.d("Result code is non-ok: "+resultCode+" so video failed");
                    // RESULT_CANCELED becomes a cancel and every other non-OK code a failure;
                    // dataResult stays false in both.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        listener.OnVideoCancelled();
                    } else {
                        listener.OnVideoFailed("Failed due to some technical issues");
                    }
                }

                ads.DisplayerFinished(this, dataResult, click);
                // The reset clears the fetcher and requests a new bid for the next show.
                integration.getCache().reset();
            }
        }
    }

    @Override
    public void RequestVideo(Context con, RequestCallback callback) {
        // Succeeds only while the shared CacheManager is READY; the callback fires synchronously.
        if (integration.getCache().isReady()) {
            callback.onRequestCompleted();
        } else {
            callback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds ads, Activity context, AdsDisplayListener listener) {
        this.ads = ads;
        this.listener = listener;
        this.activity = context;

        Intent intent = new Intent(activity, GIInhouseActivity.class);

        intent.putExtra("gi_video_url", activity.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCacheUrl() + ".mp4");
        intent.putExtra("gi_final_url", "file://" + activity.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCachePath() + "/index.html");
        intent.putExtra("gi_meta_url", activity.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCachePath() + "/meta.json");
        intent.putExtra("gi_ad_id", integration.getCache().getCacheUrl());
        intent.putExtra("gi_app_id", this.ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 0);

        context.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);
        // Counts the show for the timer that gates the in-house bidder
        ads.GetTimers().Shown(AdsSettings.GI_TIMER_PLACEMENT);

        // Every registered InhouseAdsIntegration, not only the one this displayer holds, records
        // the show under the bid's local path or else the fetcher's request id.
        for (AdsSessionListener l : ads.GetIntegrations()) {
            if (l instanceof InhouseAdsIntegration) {
                ((InhouseAdsIntegration) l).recordShow(integration.getCache().getLocalPath());
            }
        }

        this.listener.OnVideoStarted();
    }
}
