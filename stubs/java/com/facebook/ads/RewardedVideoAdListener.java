// Stand-in for the Facebook Audience Network SDK, which can't be had here: events of a rewarded
// video ad.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();
    void onRewardedVideoClosed();
}
