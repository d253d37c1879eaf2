// Stand-in for the Google Mobile Ads SDK (19.x-era API): events of a shown rewarded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {}
    public void onRewardedAdClosed() {}
    public abstract void onUserEarnedReward(RewardItem reward);
    public void onRewardedAdFailedToShow(AdError error) {}
}
