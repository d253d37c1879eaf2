// Stand-in for the Google Mobile Ads SDK (19.x-era API): the result of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {}
    public void onRewardedAdFailedToLoad(LoadAdError error) {}
}
