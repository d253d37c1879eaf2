/*
 * Holds the state for one native Facebook interstitial and delegates loading, showing into
 * caller-supplied view groups, and view removal to the shared FacebookIntegration, passing itself
 * in each call. nativeData starts null and changes only through setNativeData, and GetNativeData
 * returns whatever was last set. ShowInterstitial is empty, so this displayer appears only through
 * ShowNative. IsOutofTime always reports false.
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
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;

import java.util.List;

public class FacebookNativeInterstitialDisplayer implements AdsDisplayerInterstitial {

    private FacebookIntegration integration;
    private AdsSlotInterstitial slot;
    private AdsNativeData nativeData;

    /**
     * Public and never assigned in this class, so they stay null unless code outside it sets them.
     */
    public MediaView mediaView;
    public com.facebook.ads.MediaView iconView;
    public AdOptionsView adOptionsView;
    public NativeAd nativeAd;


    private AdsInterstitialBidder bidder;

    public FacebookNativeInterstitialDisplayer(FacebookIntegration inIntegration, AdsSlotInterstitial inSlot, AdsInterstitialBidder inBidder){
        integration = inIntegration;
        slot = inSlot;
        bidder = inBidder;
        // Null until setNativeData runs, so GetNativeData returns null before then.
        nativeData = null;
    }

    @Override
    public String GetAdID() {
        return slot.GetID();
    }


    @Override
    public AdsInterstitialBidder GetBidder() {
        return bidder;
    }

    @Override
    public AdsNativeData GetNativeData() {
        return nativeData;
    }

    @Override
    public String GetPlacement() {
        // The placement is the integration's native ad unit, not a value stored in this displayer.
        return integration.getNativeAdUnit();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Readiness comes from the integration's native-ad state, which every displayer bound to
        // it shares.
        return integration.isNativeLoaded();
    }

    @Override
    public boolean IsNative() {
        return true;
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
        // Closing the native ad asks the integration to remove the views it placed for this
        // displayer.
        integration.removeNativeViews(this);
    }

    @Override
    public void RequestInterstitial(Context inContext, AdsLoadCallback inCallback) {
        // Loading is requested from the integration with this displayer, so the integration can
        // call setNativeData on it.
        integration.requestNative(this,inContext,inCallback);
    }

    @Override
    public void ShowInterstitial(GIAds inAds, Activity activity, AdsDisplayInterstitialListener inListener) {
    }

    @Override
    public void ShowNative(GIAds inAds, Activity activity, AdsDisplayInterstitialListener inListener, ViewGroup adsGroup, ViewGroup contextHint, ViewGroup mediaContainer, List<View> objects) {
        // All view groups and the view list are passed through unchanged, and this class does no
        // layout itself.
        integration.showNative(inAds,activity,inListener,this,adsGroup,contextHint,mediaContainer,objects);
    }

    public void setNativeData(AdsNativeData inData){
        nativeData = inData;
    }
}
