/*
 * Shows a web ad by handing its URL to GIInhouseActivity in mode 2, with no caching step, so
 * RequestVideo always succeeds. ShowVideo stores the GIAds, listener and context that
 * OnActivityResult uses, records the show and reports the start. The result becomes finished,
 * cancelled or failed callbacks, followed by a reset of the integration's shared cache. Fields are
 * protected, so subclasses can reach them.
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

public class InhouseWebDisplayer implements AdsDisplayer {
    protected InhouseAdsIntegration integration;
    protected String adId;
    protected GIAds ads;
    protected String url;
    protected AdsDisplayListener listener;
    protected Context context;
    protected AdsSlot slot;
    protected Bidder bidder;

    public InhouseWebDisplayer(InhouseAdsIntegration i, String u, AdsSlot slot, Bidder bidder, String id) {
        integration = i;
        url = u;
        this.slot = slot;
        this.bidder = bidder;
        adId = id;
    }

    @Override
    public String GetAdID() {
        // Without an explicit id, the URL stands in, cut to at most 32 characters: a 40-character
        // URL gives its first 32, and a 20-character URL is used whole.
        return adId==null || adId.isEmpty()?url.length()<=32?url:url.substring(0,32):adId;
    }

    @Override
    public Bidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetFID() {
        return "";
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
        return true;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AdsSettings.GI_REQUEST_CODE) {
            boolean dataResult = false;
            boolean click = false;
            // A result before ShowVideo is ignored because ads is still null.
            if (ads != null) {
                if (resultCode == Activity.RESULT_OK) {
                    GILogger.d("Result code is OK, getting data");
                    // A null Intent reads as 0, meaning no reward and no click.
                    int giveResult = data!=null?data.getIntExtra("give_reward", 0):0;
                    int clickResult = data!=null?data.getIntExtra("give_clicked", 0):0;
                    GILogger.d("Give result: " + giveResult);
                    GILogger.d("Click result: " + clickResult);
                    dataResult = false;
                    click = clickResult == 1;
                    if (giveResult == 1) {
                        dataResult = true;
                        listener.OnVideoFinished();
                    } else {
                        listener.OnVideoCancelled();
                    }
                } else {
                    dataResult = false;
                    GILogger.d("Result code is non-ok: "+resultCode+" so video failed");
                    // RESULT_CANCELED reports a cancel, and any other non-OK code a failure.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        listener.OnVideoCancelled();
                    } else {
                        listener.OnVideoFailed("Failed due to some technical issues");
                    }
                }

                ads.DisplayerFinished(this, dataResult, click);
                // The reset clears and rebids the integration's cached ad even though this ad did
                // not come from the cache.
                integration.getCache().reset();
            }
        }
    }

    @Override
    public void RequestVideo(Context con, RequestCallback callback) {
        // Nothing needs loading, so the request completes at once.
        callback.onRequestCompleted();
    }

    @Override
    public void ShowVideo(GIAds ads, Activity c, AdsDisplayListener listener) {
        this.ads = ads;
        this.listener = listener;
        this.context = c;

        Intent intent = new Intent(context, GIInhouseActivity.class);

        // Only the final URL is passed; no video, meta or local path extras are set in this mode.
        intent.putExtra("gi_final_url", url);
        intent.putExtra("gi_ad_id", GetAdID());
        intent.putExtra("gi_app_id", this.ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 2);

        c.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);
        // A web ad won in an auction counts for the timer that gates the in-house bidder
        if (bidder != null)
            ads.GetTimers().Shown(AdsSettings.GI_TIMER_PLACEMENT);
        // The show is counted under GetAdID, so for ads without an id the key holds at most 32 URL
        // characters.
        integration.recordShow(GetAdID());
        this.listener.OnVideoStarted();
    }
}
