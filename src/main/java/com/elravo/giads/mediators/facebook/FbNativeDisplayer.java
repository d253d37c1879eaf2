/*
 * Native counterpart of the interstitial displayer: it implements AdsDisplayerInterstitial for one
 * slot and bidder, but reports IsNative as true and is shown through ShowNative. Requests, shows
 * and closes are delegated to FbMediator, which writes back into this object's public fields: the
 * native ad and its data on load, and the created views on show. closeNative later reads those
 * views to remove them, so the fields tie one show to its cleanup.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;

import java.util.List;

public class FbNativeDisplayer implements AdsDisplayerInterstitial {

    private FbMediator mediator;
    private AdsSlotInterstitial slot;
    private InterstitialBidder bidder;
    public MediaView mediaView;
    public MediaView secondaryMediaView;
    public AdOptionsView adOptionsView;
    /**
     * Set by FbNativeAdListener when a request completes; showNative needs it to build the ad
     * options view and to register the ad.
     */
    public NativeAd nativeAd;
    /**
     * Null until a load completes for this displayer, so GetNativeData returns null before then.
     */
    private AdsNativeData nativeData;


    public FbNativeDisplayer(FbMediator mediator, AdsSlotInterstitial slot, InterstitialBidder bidder) {
        this.mediator = mediator;
        this.slot = slot;
        this.bidder = bidder;
        nativeData = null;
    }

    public void setNativeData(AdsNativeData nativeData) {
        this.nativeData = nativeData;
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
    public AdsNativeData GetNativeData() {
        return nativeData;
    }

    @Override
    public String GetPlacement() {
        return mediator.getNativePlacement();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Readiness comes from the mediator's current native ad, not from this displayer's
        // nativeAd field.
        return mediator.isNativeAdLoaded();
    }

    @Override
    public void OnCloseNative() {
        // Removes the views that showNative added and has the mediator create a new native ad.
        mediator.closeNative(this);
    }

    @Override
    public void RequestInterstitial(Context context, RequestCallback callback) {
        mediator.requestNative(this, context, callback);
    }

    @Override
    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener displayListener, ViewGroup mediaView, ViewGroup adChoiceView, ViewGroup secondaryMediaView, List<View> clickableViews) {
        mediator.showNative(ads, activity, displayListener, this, mediaView, adChoiceView, secondaryMediaView, clickableViews);
    }

    /**
     * Empty: this displayer presents its ad only through ShowNative.
     */
    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener displayListener) {

    }

    @Override
    public boolean IsNative() {
        return true;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }
}
