/*
 * Displayer for a MoPub native ad won in an interstitial auction. On request it takes the
 * mediator's current native ad and, when it is a static native ad, copies title, text, call to
 * action and icon URL into AdsNativeData. It keeps the ad for later use. Showing and closing are
 * delegated to the mediator with this displayer passed along, and readiness comes from the
 * mediator's native state.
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
import com.elravo.giservices.utils.GILogger;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.util.LinkedList;
import java.util.List;

public class MopubNativeDisplayer implements AdsDisplayerInterstitial {
    private InterstitialBidder bidder;
    private AdsSlotInterstitial slot;
    private MopubMediator integration;
    public NativeAd nativeAd;

    private AdsNativeData nativeData;
    /**
     * Starts as an empty list and is not filled in this class; ShowNative receives its own click
     * views.
     */
    public List<View> clickViews;

    public MopubNativeDisplayer(MopubMediator integration, AdsSlotInterstitial slot, InterstitialBidder bidder) {
        this.integration = integration;
        this.slot = slot;
        this.bidder = bidder;
        this.nativeData = null;
        this.clickViews = new LinkedList<>();
    }

    @Override
    public void RequestInterstitial(Context context, RequestCallback callback) {
        // Requires the mediator to hold a native ad, since its base ad is read right away.
        NativeAd ad = integration.getNativeAd();
        BaseNativeAd baseAd = ad.getBaseNativeAd();
        if (baseAd instanceof StaticNativeAd) {
            StaticNativeAd nativeAd = (StaticNativeAd) baseAd;

            AdsNativeData data = new AdsNativeData();

            data.mAdTitle = nativeAd.getTitle();
            data.mAdSocialContext = "";
            data.mAdBody = nativeAd.getText();
            data.mAdCallToAction = nativeAd.getCallToAction();
            data.mAdIconURL = nativeAd.getIconImageUrl();

            setNativeData(data);
        } else {
            GILogger.d("mopub - unsupported native ad");
        }
        this.nativeAd = ad;
        callback.onRequestCompleted();
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener) { }

    @Override
    public boolean IsInterstitialPrepared() {
        // Readiness comes from the mediator's native state, not from the nativeAd stored here.
        return integration.isNativeReady();
    }

    @Override
    public void OnCloseNative()
    {
        // Closing the native view has the mediator take the ad's view out and request the next ad.
        integration.setVideoListener(this);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public AdsNativeData GetNativeData() {
        return nativeData;
    }

    @Override
    public boolean IsNative() {
        return true;
    }

    @Override
    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, ViewGroup holder1, ViewGroup holder2, ViewGroup holder3, List<View> clickViews){
        // The mediator puts the ad's view into the body holder; its impression ends the show.
        integration.setBannerListeners(ads, activity, listener, this, holder1, holder2, holder3, clickViews);
    }

    @Override
    public InterstitialBidder GetBidder() {
        return this.bidder;
    }

    @Override
    public String GetPlacement() {
        // Placement is the mediator's native key; GetAdID gives the slot id.
        return integration.getNativeKey();
    }

    public void setNativeData(AdsNativeData nativeData) {
        this.nativeData = nativeData;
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
