/*
 * Adapts the mediator's single interstitial ad to the AdsDisplayerInterstitial interface for one
 * slot and bidder. Requests, readiness checks and shows are delegated to FbMediator, which owns
 * the ad object and the listener state, so displayers built on one mediator share the same loaded
 * ad. The native-only methods return null or false, or do nothing, and IsNative reports false.
 */
package com.elravo.giads.mediators.facebook;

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

public class FbInterstitialDisplayer implements AdsDisplayerInterstitial {

    private FbMediator mediator;
    private AdsSlotInterstitial slot;
    private InterstitialBidder bidder;

    public FbInterstitialDisplayer(FbMediator mediator, AdsSlotInterstitial slot, InterstitialBidder bidder) {
        this.mediator = mediator;
        this.slot = slot;
        this.bidder = bidder;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String GetAdID() {
        return slot.GetID();
    }

    @Override
    public InterstitialBidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetPlacement() {
        // The placement comes from the mediator, not the slot, so it is the same for every
        // displayer on that mediator.
        return mediator.getInterstitialPlacement();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Readiness is the shared ad's loaded flag, so this can be true before this displayer has
        // requested anything.
        return mediator.isInterstitialLoaded();
    }

    @Override
    public void RequestInterstitial(Context context, RequestCallback callback) {
        // Passing this lets the mediator record which displayer to report if the shared listener
        // later gets an error.
        mediator.requestInterstitial(this, context, callback);
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener displayListener) {
        mediator.showInterstitial(ads, activity, displayListener, this);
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
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public void OnCloseNative() {

    }

    @Override
    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener displayListener, ViewGroup mediaView, ViewGroup adChoiceView, ViewGroup secondaryMediaView, List<View> clickableViews) {

    }
}
