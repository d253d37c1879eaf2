/*
 * Presents an Admob interstitial through the shared displayer interface. It holds the
 * AdmobIntegration, a per-ad AdmobInterstitialIntegration, the slot and the bidder. Placement and
 * readiness come from the interstitial integration and the ad ID from the slot. Showing is
 * delegated to integration.showInterstitial, which receives this displayer and the interstitial
 * integration. The displayer is never native and never out of time, so the native hooks are empty
 * and GetNativeData returns null.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.AdsLoadCallback;

import java.util.LinkedList;
import java.util.List;

public class AdmobInterstitialDisplayer implements AdsDisplayerInterstitial {

    private AdmobIntegration integration;
    private AdmobInterstitialIntegration interstitialIntegration;
    private AdsSlotInterstitial slot;
    private AdsInterstitialBidder bidder;
    public List<View> views;
    public AdmobInterstitialDisplayer(AdmobIntegration pIntegration, AdsSlotInterstitial pSlot, AdsInterstitialBidder pBidder, AdmobInterstitialIntegration pInterstitialIntegration){
        interstitialIntegration = pInterstitialIntegration;
        integration = pIntegration;
        slot = pSlot;
        bidder = pBidder;
        views = new LinkedList<>();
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
        return null;
    }

    @Override
    public String GetPlacement() {
        return interstitialIntegration.getPlacement();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    /**
     * Readiness reflects the per-ad interstitial integration, not anything done by
     * RequestInterstitial.
     */
    @Override
    public boolean IsInterstitialPrepared() {
        return interstitialIntegration.isPrepared();
    }

    @Override
    public boolean IsNative() {
        return false;
    }

    /**
     * Always false, so expiry is not tracked at this level.
     */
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

    /**
     * Reports success at once without loading or checking readiness; whether the ad can actually
     * play is answered separately by IsInterstitialPrepared.
     */
    @Override
    public void RequestInterstitial(Context pContext, AdsLoadCallback pCallback) {
        pCallback.OnRequestSucceeded();
    }

    /**
     * pListener is handed straight through and is not stored by this class.
     */
    @Override
    public void ShowInterstitial(GIAds pAds, Activity pActivity, AdsDisplayInterstitialListener pListener) {
        integration.showInterstitial(pAds, pActivity, pListener, this, interstitialIntegration);
    }

    @Override
    public void ShowNative(GIAds pAds, Activity pActivity, AdsDisplayInterstitialListener pListener, ViewGroup pWindow, ViewGroup pImage, ViewGroup pIcon, List<View> pViews) {

    }
}
