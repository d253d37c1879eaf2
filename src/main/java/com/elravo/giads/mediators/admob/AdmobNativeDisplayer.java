/*
 * Turns the AdmobIntegration's current native ad into AdsNativeData and hands display and closing
 * back to that integration. RequestInterstitial must run before GetNativeData returns anything. It
 * reads integration.getNativeAd(), copies the text fields of an app-install or content ad, stores
 * the ad in nativeAd and then reports success. ShowNative and OnCloseNative pass this displayer
 * itself to the integration. ShowInterstitial is empty because this displayer only shows native
 * ads.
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.LinkedList;
import java.util.List;

public class AdmobNativeDisplayer implements AdsDisplayerInterstitial {

    private final AdmobIntegration integration;
    private final AdsSlotInterstitial slot;
    private final AdsInterstitialBidder bidder;
    /**
     * Null until RequestInterstitial sees an app-install or content ad; for any other type it
     * keeps its previous value.
     */
    private AdsNativeData nativeData;
    /**
     * Overwritten on every RequestInterstitial, even when the ad is of an unrecognised type or
     * null.
     */
    public NativeAd nativeAd;

    public List<View> views;
    public AdmobNativeDisplayer(AdmobIntegration pIntegration, AdsSlotInterstitial pSlot, AdsInterstitialBidder pBidder){
        integration = pIntegration;
        slot = pSlot;
        bidder = pBidder;
        nativeData = null;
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
        return nativeData;
    }

    @Override
    public String GetPlacement() {
        return integration.getNativePlacement();
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Reports the integration's native readiness, not whether this displayer has already
        // copied data.
        return integration.isNativePrepared();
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
        integration.closeNative(this);
    }

    @Override
    public void RequestInterstitial(Context pContext, AdsLoadCallback pCallback) {
        // Both branches use instanceof, so a null ad matches neither; nativeData then stays
        // unchanged while the callback still reports success.
        NativeAd nAd = integration.getNativeAd();
        if(nAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd ad = (NativeAppInstallAd)nAd;
            AdsNativeData data = new AdsNativeData();
            // The headline is dereferenced unguarded; a missing store, body, call to action or
            // icon gives an empty string instead.
            data.mAdTitle = ad.getHeadline().toString();
            // The store name goes into the social-context field.
            data.mAdSocialContext = textOf(ad.getStore());
            data.mAdBody = textOf(ad.getBody());
            data.mAdCallToAction = textOf(ad.getCallToAction());
            // getIcon is checked before getUri is called, and a null Uri then becomes "" through
            // textOf.
            data.mAdIconURL = textOf(ad.getIcon() == null ? null : ad.getIcon().getUri());
            setNativeData(data);
        }
        if(nAd instanceof NativeContentAd){
            NativeContentAd ad = (NativeContentAd)nAd;
            AdsNativeData data = new AdsNativeData();
            data.mAdTitle = ad.getHeadline().toString();
            // Content ads carry no store, so social context is an empty string.
            data.mAdSocialContext = "";
            data.mAdBody = textOf(ad.getBody());
            data.mAdCallToAction = textOf(ad.getCallToAction());
            // Unlike the app-install branch, the logo path is guarded by catching any exception,
            // so a missing logo or Uri throws NullPointerException and ends up as "".
            try {
                data.mAdIconURL = ad.getLogo().getUri().toString();
            } catch (Exception e){
                data.mAdIconURL = "";
            }
            setNativeData(data);
        }

        nativeAd = nAd;

        // Called for every ad type, so success does not mean that GetNativeData is non-null.
        pCallback.OnRequestSucceeded();
    }

    @Override
    public void ShowInterstitial(GIAds pAds, Activity pActivity, AdsDisplayInterstitialListener pListener) {

    }

    @Override
    public void ShowNative(GIAds pAds, Activity pActivity, AdsDisplayInterstitialListener pListener, ViewGroup pWindow, ViewGroup pImage, ViewGroup pIcon, List<View> pViews) {
        integration.showNative(pActivity, pListener, this, pWindow, pImage, pIcon, pViews);
    }

    public void setNativeData(AdsNativeData pData) {
        nativeData = pData;
    }

    /**
     * Null becomes "" and anything else is converted with toString; for example, a null body gives
     * mAdBody "".
     */
    private static String textOf(Object pValue) {
        return pValue == null ? "" : pValue.toString();
    }
}
