/*
 * Shows one in-house ad by launching GIInhouseActivity for a result and turning that result into
 * listener and GIAds callbacks. There is no real loading step: RequestVideo reports success at
 * once, and the displayer always claims to be prepared and never out of time. ShowVideo must run
 * before OnActivityResult does anything, because it stores the GIAds instance, listener and
 * context that the result path uses. After reporting, the owner's session tracker is reset.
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

public class InhouseVideoDisplayer implements AdsDisplayer {

    protected Context context;
    protected AdsDisplayListener listener;
    protected GIAds ads;
    protected String finalUrl;
    protected String adIdOverride;
    protected AdsSlot slot;
    protected AdsBidder bidder;
    protected GiInhouseProvider owner;

    public InhouseVideoDisplayer(GiInhouseProvider owner, final String finalUrl, final AdsSlot slot, AdsBidder bidder, String adIdOverride){
        this.owner = owner;
        this.finalUrl = finalUrl;
        this.slot = slot;
        this.bidder = bidder;
        this.adIdOverride = adIdOverride;
    }

    @Override
    public String GetAdID() {
        // A non-empty override wins. Otherwise the URL itself is the id, cut to 32 characters, so
        // a 40-character URL yields its first 32.
        if (this.adIdOverride != null && !this.adIdOverride.isEmpty()) {
            return this.adIdOverride;
        }
        if(this.finalUrl.length() <= 32){
            return this.finalUrl;
        }
        return this.finalUrl.substring(0, 32);
    }

    @Override
    public AdsBidder GetBidder() {
        return this.bidder;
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
        return this.slot;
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
        // Ignores results with other request codes, and any result that arrives before ShowVideo
        // has stored the GIAds instance.
        if (requestCode == AdsSettings.GI_REQUEST_CODE && this.ads != null) {
            boolean finished = true;
            boolean clicked = false;
            if (resultCode == Activity.RESULT_OK) {

                GILogger.d("Result code is OK, getting data");

                int hasReward = 0;
                int hasClicked = 0;
                // Missing extras leave both flags at 0, so an OK result without data counts as a
                // cancel with no click.
                if (data != null) {
                    hasReward = data.getIntExtra("give_reward", hasReward);
                }

                if (data != null) {
                    hasClicked = data.getIntExtra("give_clicked", hasClicked);
                }

                GILogger.d("Give result: " + hasReward);
                GILogger.d("Click result: " + hasClicked);

                clicked = hasClicked == 1;
                // Only an exact value of 1 grants the reward. Any other value reports a cancel and
                // marks the show as unfinished.
                if (hasReward == 1) {
                    this.listener.OnVideoFinished();
                } else {
                    this.listener.OnVideoCancelled();
                    finished = false;
                }

            } else {

                GILogger.d("Result code is non-ok: " + resultCode + " so video failed");
                // Any non-OK code other than a user cancel is reported as a failure.
                if (resultCode == Activity.RESULT_CANCELED) {
                    this.listener.OnVideoCancelled();
                } else {
                    this.listener.OnVideoFailed("Failed due to some technical issues");
                }

                finished = false;
            }

            // The finished and clicked flags reach GIAds only after the listener has been told.
            // The session tracker is reset last, for every handled outcome.
            this.ads.DisplayerFinished(this, finished, clicked);
            this.owner.getSessionTracker().reset();

        }
    }

    @Override
    public void RequestVideo(Context param, AdsLoadCallback callback) {
        // No loading is needed, so the callback fires synchronously inside this call.
        callback.onLoaded();
    }

    @Override
    public void ShowVideo(GIAds ads, Activity context, AdsDisplayListener listener) {
        this.ads = ads;
        this.listener = listener;
        this.context = context;

        Intent intent = new Intent(this.context, GIInhouseActivity.class);
        intent.putExtra("gi_final_url", finalUrl);
        intent.putExtra("gi_ad_id", this.GetAdID());
        intent.putExtra("gi_app_id", this.ads.GetProjectID());
        intent.putExtra("gi_ad_mode", 2);
        // The activity receives the full URL, the derived ad id, the project id and mode 2. Its
        // result comes back through OnActivityResult with GI_REQUEST_CODE.
        context.startActivityForResult(intent, AdsSettings.GI_REQUEST_CODE);

        // Counts the show under the raw override rather than the value of GetAdID. This runs right
        // after the activity is started and before the listener hears of the start.
        this.owner.recordShow(this.adIdOverride);
        this.listener.OnVideoStarted();
    }
}
