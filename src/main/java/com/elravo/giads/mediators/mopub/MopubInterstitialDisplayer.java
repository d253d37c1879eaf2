/*
 * Thin displayer for a MoPub interstitial that won an auction. It holds the mediator, slot and
 * bidder, and forwards readiness, showing and placement lookup to the mediator, so the ad's state
 * lives in MopubMediator. It reports itself as non-native and never out of time.
 */
package com.elravo.giads.mediators.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;

import java.util.List;

public class MopubInterstitialDisplayer implements AdsDisplayerInterstitial {

    private InterstitialBidder bidder;
    private AdsSlotInterstitial slot;
    private MopubMediator integration;

    public MopubInterstitialDisplayer(MopubMediator integration, AdsSlotInterstitial slot, InterstitialBidder bidder) {
        this.integration = integration;
        this.slot = slot;
        this.bidder = bidder;
    }

    @Override
    public void RequestInterstitial(Context context, RequestCallback callback) {
        // Completes at once without loading anything; readiness is asked separately through
        // IsInterstitialPrepared.
        callback.onRequestCompleted();
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener) {
        // Passes itself so the mediator receives the displayer being shown.
        integration.showInterstitial(ads, activity, listener, this);
    }

    @Override
    public boolean IsInterstitialPrepared() {
        return integration.isInterstitialReady();
    }

    @Override
    public void OnCloseNative()
    {
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public AdsNativeData GetNativeData() {
        // Returns null because this displayer reports itself as not native.
        return null;
    }

    @Override
    public boolean IsNative() {
        return false;
    }

    @Override
    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, ViewGroup holder1, ViewGroup holder2, ViewGroup holder3, List<View> clickViews) {

    }

    @Override
    public InterstitialBidder GetBidder() {
        return this.bidder;
    }

    @Override
    public String GetPlacement() {
        // The placement is the mediator's interstitial key, while GetAdID returns the slot id.
        return integration.getInterstitialKey();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return this.slot;
    }

    @Override
    public String GetAdID() {
        return slot.GetID();
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }
}
