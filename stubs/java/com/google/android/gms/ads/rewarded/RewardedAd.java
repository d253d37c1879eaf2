// Stand-in for the Google Mobile Ads SDK (19.x-era API): a rewarded ad for one ad unit. A load
// fills when the ad unit id is set and reports no fill otherwise; a loaded ad shows once, opening,
// granting one reward and closing; showing it again fails. Events come on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;
    private ResponseInfo responseInfo;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        main.post(() -> {
            if (adUnitId != null && !adUnitId.isEmpty()) {
                loaded = true;
                responseInfo = new ResponseInfo();
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean canShow = loaded;
        loaded = false;
        main.post(() -> {
            if (!canShow) {
                callback.onRewardedAdFailedToShow(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The ad is not loaded or was shown"));
                return;
            }
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem(1, "reward"));
            callback.onRewardedAdClosed();
        });
    }
}
