/*
 * Shows the ad held by the integration's CacheManager in GIInhouseActivity and turns the
 * activity's result into listener callbacks. ShowVideo must run first: it stores the GIAds,
 * listener and context that OnActivityResult later uses, builds file paths under the app cache
 * directory, records the show and reports the start. When the result comes back, the displayer
 * notifies GIAds and resets the cache, which starts the next bid.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

public class InhouseAdDisplayer implements AdsDisplayer {

    private InhouseAdsIntegration integration;
    private String adId;
    private GIAds ads;
    private AdsDisplayListener listener;
    private Context context;

    public InhouseAdDisplayer(InhouseAdsIntegration i, String id) {
        integration = i;
        adId = id;
    }

    @Override
    public String GetAdID() {
        // Falls back to the fetcher's video identifier when no id was given; an empty id counts
        // the same as null.
        return adId==null || adId.isEmpty()?integration.getCache().getCacheUrl():adId;
    }

    @Override
    public Bidder GetBidder() {
        return null;
    }

    @Override
    public String GetFID() {
        return integration.getCache().getCachePath();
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
        return true;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AdsSettings.GI_REQUEST_CODE) {
            boolean dataResult = false;
            boolean click = false;
            // ads is set only by ShowVideo, so a result for a displayer that was never shown is
            // ignored, with no reset.
            if (ads != null) {
                if (resultCode == Activity.RESULT_OK) {
                    GILogger.d("Result code is OK, getting data");
                    // A missing Intent reads as 0 for both extras, meaning no reward and no click.
                    int giveResult = data!=null?data.getIntExtra("give_reward", 0):0;
                    int clickResult = data!=null?data.getIntExtra("give_clicked", 0):0;
                    GILogger.d("Give result: " + giveResult);
                    GILogger.d("Click result: " + clickResult);
                    dataResult = false;
                    click = clickResult == 1;
                    // Only an exact 1 grants the reward; give_reward 2, for example, is reported
                    // as a cancel.
                    if (giveResult == 1) {
                        dataResult = true;
                        listener.OnVideoFinished();
                    } else {
                        listener.OnVideoCancelled();
                    }
                } else {
                    dataResult = false;
                    GILogger.d("Result code is non-ok: "+resultCode+" so video failed");
                    // RESULT_CANCELED reports a cancel and any other non-OK code a failure;
                    // neither grants a reward.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        listener.OnVideoCancelled();
                    } else {
                        listener.OnVideoFailed("Failed due to some technical issues");
                    }
                }

                ads.DisplayerFinished(this, dataResult, click);
                // Resetting after every result clears the fetcher and requests a fresh bid, so the
                // next RequestVideo fails until the cache is READY again.
                integration.getCache().reset();
            }
        }
    }

    @Override
    public void RequestVideo(Context con, RequestCallback callback) {
        // Succeeds only while the shared CacheManager is READY; the callback is invoked
        // synchronously in both branches.
        if (integration.getCache().isReady()) {
            callback.onRequestCompleted();
        } else {
            callback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds ads, Activity c, AdsDisplayListener listener) {
        this.ads = ads;
        this.listener = listener;
        this.context = c;

        Intent intent = new Intent(context, GIInhouseActivity.class);

        intent.putExtra("gi_video_url", context.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCacheUrl() + ".mp4");
        intent.putExtra("gi_final_url", "file://" + context.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCachePath() + "/index.html");
        intent.putExtra("gi_meta_url", context.getCacheDir().getAbsolutePath() + "/" + integration.getCache().getCachePath() + "/meta.json");
        intent.putExtra("gi_ad_id", integration.getCache().getCacheUrl());
        intent.putExtra("gi_app_id", this.ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 0);

        c.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);
        // Counts the show under the key gi_shows_ plus the fetcher's request id.
        integration.recordShow(this.integration.getCache().getCacheDir());
        this.listener.OnVideoStarted();
    }
}
