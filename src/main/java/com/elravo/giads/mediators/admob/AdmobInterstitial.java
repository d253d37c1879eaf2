/*
 * Adapts a pooled AdMob interstitial to the AdsDisplayerInterstitial contract, so the ads layer
 * can treat it like any other full-screen displayer. Loading is owned by the AdmobInterstitialPool
 * passed in. A request reports completion at once, readiness is read from the pool, and showing is
 * handed to the mediator together with that pool. The native-ad methods do nothing, because this
 * displayer reports itself as non-native.
 */
package com.elravo.giads.mediators.admob;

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

import java.util.LinkedList;
import java.util.List;

public class AdmobInterstitial implements AdsDisplayerInterstitial{

    public List<View> views;

    private AdsSlotInterstitial slot;
    private AdmobInterstitialPool helper;
    private AdmobMediation mediator;

    private InterstitialBidder bidder;

    /**
     * Stores references only. The pool is shared with the mediator and is what answers readiness
     * and placement queries.
     */
    public AdmobInterstitial(AdmobMediation mediator, AdsSlotInterstitial slot, InterstitialBidder bidder, AdmobInterstitialPool helper) {
        this.helper = helper;
        this.mediator = mediator;
        this.slot = slot;
        this.bidder = bidder;

        views = new LinkedList<View>();
    }

    @Override
    public void RequestInterstitial(final Context ctx, final RequestCallback reqCall) {
        reqCall.onRequestCompleted();
    }



    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    public boolean IsInterstitialPrepared() {
        return helper.isLoaded();
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity context, AdsDisplayInterstitialListener listener) {
        mediator.showInterstitialFromPool(ads, context, listener, this, helper);
    }

    @Override
    public void ShowNative(GIAds ads, Activity context, AdsDisplayInterstitialListener listener, ViewGroup native_group, ViewGroup container, ViewGroup ad_mark, List<View> clickable_views) {

    }

    @Override
    public void OnCloseNative() {

    }

    @Override
    public boolean IsNative() {
        return false;
    }

    @Override
    public AdsNativeData GetNativeData() {
        return null;
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public String GetPlacement() {
        // The placement is the pool's ad unit id rather than anything stored on the slot.
        return helper.getUnitId();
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
	public boolean IsOutofTime() {
		return false;
	}
}
