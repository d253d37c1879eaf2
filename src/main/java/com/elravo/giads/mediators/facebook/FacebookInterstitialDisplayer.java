/*
 * Presents a full-screen, non-native Facebook interstitial for one auction slot. Loading,
 * readiness checks and showing are all delegated to the shared FacebookIntegration, with this
 * displayer passed along in each call. Slot and bidder come from the creating bidder and are
 * returned unchanged. The native and activity-result hooks are empty, GetNativeData returns null,
 * and IsOutofTime is always false, so an ad loaded here is never treated as expired.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;

import java.util.List;

public class FacebookInterstitialDisplayer implements AdsDisplayerInterstitial {

    private FacebookIntegration integration;
    private AdsSlotInterstitial slot;

    private AdsInterstitialBidder bidder;

    public FacebookInterstitialDisplayer(FacebookIntegration inIntegration, AdsSlotInterstitial inSlot, AdsInterstitialBidder inBidder){
        integration = inIntegration;
        slot = inSlot;
        bidder = inBidder;
    }

    @Override
    public String GetAdID() {
        // The ad ID is the slot's own ID, not an identifier from Facebook.
        return slot.GetID();
    }


    @Override
    public AdsInterstitialBidder GetBidder() {
        return bidder;
    }

    @Override
    public AdsNativeData GetNativeData() {
        return null;
    }

    @Override
    public String GetPlacement() {
        // The placement and the ready state are read from the integration, so every displayer
        // sharing that integration reports the same values at a given moment.
        return integration.getInterstitialPlacement();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public boolean IsInterstitialPrepared() {
        return integration.isInterstitialLoaded();
    }

    @Override
    public boolean IsNative() {
        return false;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnCloseNative() {

    }

    @Override
    public void RequestInterstitial(Context inContext, AdsLoadCallback inCallback) {
        // Loading is handed to the integration together with this displayer and the callback,
        // which receives the load result.
        integration.requestInterstitial(this,inContext,inCallback);
    }

    @Override
    public void ShowInterstitial(GIAds inAds, Activity activity, AdsDisplayInterstitialListener inListener) {
        // Showing also goes through the integration, which receives both the GIAds instance and
        // this displayer.
        integration.showInterstitial(inAds,activity,inListener,this);
    }

    @Override
    public void ShowNative(GIAds inAds, Activity activity, AdsDisplayInterstitialListener inListener, ViewGroup adsGroup, ViewGroup contextHint, ViewGroup mediaContainer, List<View> objects) {

    }
}
