/*
 * Contract for an ad session component. It receives app lifecycle and connectivity callbacks,
 * forwarded activity results, and user targeting values such as purchase status, install age,
 * organic flag, country and id. In return it supplies a rewarded bidder for a slot and shows
 * interstitials by id.
 */
package com.elravo.giads;

import android.content.Intent;

import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;

public interface AdsSessionListener {
    void OnNewSession();
    void OnInternetAvailable();
    void OnActivityResult(int requestCode, int resultCode, Intent intent);
    void onResume();

    Bidder getRewardedNetwork(AdsSlot slot);
    void showInterstitial(String interstitialId, AdsSlotInterstitial slot, AdsInterstitialType type);

    void setAdsEnabled(boolean b);
    void SetUserIap(boolean b);
    void SetDaysSinceInstall(int days);
    void SetUserOrganic(boolean b);
    void SetUserCountry(String s);

    void SetUserID(String s);
    String getUserID();
}
