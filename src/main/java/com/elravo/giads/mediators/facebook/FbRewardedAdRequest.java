package com.elravo.giads.mediators.facebook;

import com.facebook.ads.ExtraHints;
import com.elravo.giservices.utils.GILogger;

/**
 * Posted to the UI thread by RequestVideo. It sets the user segment hints first, then loads the ad
 * for the stored bid.
 */
class FbRewardedAdRequest implements Runnable {

    final FbRewardedDisplayer owner;

    FbRewardedAdRequest(FbRewardedDisplayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GILogger.d("Requesting with: " + owner.bid);
        try {
            int daysSinceInstall = owner.mediator.getAds().GetServices().GetUser().GetDaysSinceInstall();
            String retention = "0+";
            // Buckets days since install: 0–2 gives "0+", 3–7 gives "3+", and 8 or more gives
            // "8+". For example, 5 days yields "3+".
            if (daysSinceInstall >= 8) {
                retention = "8+";
            } else if (daysSinceInstall >= 3) {
                retention = "3+";
            }
            // User segment data passed to the ad network as extra hints
            String extraData = "{'iap': '" + ((owner.mediator.getAds().GetServices().GetUser().GetUserIap()) ? "yes" : "no") + "',"
                    + "'segment': '" + ((owner.mediator.getAds().GetServices().GetUser().GetUserOrganic()) ? "organic" : "paid") + "',"
                    + "'retention': '" + retention + "'}";
            GILogger.d("Setting Extra: " + extraData);
            owner.rewardedAd.setExtraHints(new ExtraHints.Builder()
                    .extraData(extraData)
                    .build()
            );
        } catch (Exception e) {
            GILogger.e("Failed to set extra hints: " + e.getMessage());
        }
        // This is a separate try, so a failure while setting hints still lets the load run. A load
        // that fails to start fails the stored request.
        try {
            owner.rewardedAd.loadAd(owner.rewardedAd.buildLoadAdConfig().withBid(owner.bid).withAdListener(owner.adListener).build());
        } catch (Exception e) {
            GILogger.e("Failed to load ad from bid: " + e.getMessage());
            owner.requestCallback.OnRequestFailed(e.getMessage());
        }
    }
}
