package com.elravo.giads.mediators.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;

import java.util.List;

/**
 * Interstitial displayer that forwards show to MopubMediator. IsNative is false, so the native
 * methods do nothing and GetNativeData returns null.
 */
public class MopubInterstitialDisplayer implements AdsDisplayerInterstitial {

    private AdsInterstitialBidder bidder;
    private AdsSlotInterstitial slot;
    private MopubMediator integration;

    public MopubInterstitialDisplayer(MopubMediator integration, AdsSlotInterstitial slot, AdsInterstitialBidder bidder) {
        this.integration = integration;
        this.slot = slot;
        this.bidder = bidder;
    }

    @Override
    public void RequestInterstitial(Context context, AdsLoadCallback callback) {
        // Success is reported at once without loading anything; readiness is checked later through
        // IsInterstitialPrepared.
        callback.OnRequestSuccess();
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener) {
        integration.showInterstitial(ads, activity, listener, this);
    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Readiness is the mediator's isQueued flag.
        return integration.isQueued();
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
    public AdsInterstitialBidder GetBidder() {
        return this.bidder;
    }

    @Override
    public String GetPlacement() {
        // The placement is the mediator's interstitial key, while GetAdID is the slot id.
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
