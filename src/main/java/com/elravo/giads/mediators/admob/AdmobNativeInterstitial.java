/*
 * Wraps whatever native ad the AdmobMediation currently holds as a native interstitial displayer.
 * RequestInterstitial copies text and image fields from that ad into an AdsNativeData, keeps the
 * ad itself in nativeAd, and reports completion. GetNativeData then returns the copied fields for
 * the caller's layout. Showing and closing are delegated to the mediator, which receives this
 * displayer. Readiness and placement are also read from the mediator, so every instance built over
 * one mediator queries the same state.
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.LinkedList;
import java.util.List;

public class AdmobNativeInterstitial implements AdsDisplayerInterstitial{

     /**
      * Set by RequestInterstitial to the ad taken from the mediator, and null until then.
      */
     public NativeAd nativeAd;

    public List<View> views;

    private final InterstitialBidder bidder;

    private final AdmobMediation mediator;
    private final AdsSlotInterstitial slot;
    private AdsNativeData nativeData;


    public AdmobNativeInterstitial(AdmobMediation mediator, AdsSlotInterstitial slot, InterstitialBidder bidder) {
        this.mediator = mediator;
        this.slot = slot;
        this.bidder = bidder;

        nativeData = null;
        views = new LinkedList<View>();
    }


    @Override
    public void RequestInterstitial(final Context ctx, final RequestCallback reqCall) {
        // Takes the mediator's current ad. If it is neither an app-install ad nor a content ad,
        // including null, no native data is set, but nativeAd is still assigned and completion is
        // still reported.
        NativeAd nAd = mediator.getNativeAd();
        if(nAd instanceof NativeAppInstallAd){
            NativeAppInstallAd ad = (NativeAppInstallAd)nAd;
            AdsNativeData data = new AdsNativeData();
            data.mAdTitle = ad.getHeadline().toString();
            // App-install ads put their store name in the social-context field. Absent optional
            // fields become empty strings rather than null.
            data.mAdSocialContext = ad.getStore() != null ? ad.getStore().toString() : "";
            data.mAdBody = ad.getBody() != null ? ad.getBody().toString() : "";
            data.mAdCallToAction = ad.getCallToAction() != null ? ad.getCallToAction().toString() : "";
            data.mAdIconURL = ad.getIcon() != null && ad.getIcon().getUri() != null ? ad.getIcon().getUri().toString() : "";
            setNativeData(data);
        }
        if(nAd instanceof NativeContentAd){
            NativeContentAd ad = (NativeContentAd)nAd;
            AdsNativeData data = new AdsNativeData();
            data.mAdTitle = ad.getHeadline().toString();
            // Content ads have no store, so their social context is always empty.
            data.mAdSocialContext = "";
            data.mAdBody = ad.getBody() != null ? ad.getBody().toString() : "";
            data.mAdCallToAction = ad.getCallToAction() != null ? ad.getCallToAction().toString() : "";
            // The logo or its URI may be absent. Any exception while reading them yields an empty
            // icon URL instead of failing the request.
            try{
                data.mAdIconURL = ad.getLogo().getUri().toString();
            }catch(Exception e){
                data.mAdIconURL = "";
            }


            setNativeData(data);
        }
        nativeAd = nAd;
        reqCall.onRequestCompleted();
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    public boolean IsInterstitialPrepared() {
        // Reflects the mediator's native state, not whether this object has copied data yet.
        return mediator.isNativeReady();
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity context, AdsDisplayInterstitialListener listener) {

    }

    @Override
    public boolean IsNative() {
        return true;
    }

    @Override
    public void ShowNative(GIAds ads, Activity context, AdsDisplayInterstitialListener listener, ViewGroup native_group, ViewGroup container, ViewGroup ad_mark, List<View> clickable_views) {
        mediator.showNative(context, listener, this, native_group, container, ad_mark, clickable_views);
    }

    @Override
    public void OnCloseNative() {
        // Hands this displayer back to the mediator when the native view is closed.
        mediator.onNativeFinished(this);
    }

    @Override
    public AdsSlotInterstitial GetSlot() {
        return slot;
    }

    @Override
    public String GetPlacement() {
        return mediator.getNativeUnitId();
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


    public void setNativeData(AdsNativeData data) {
        nativeData = data;
    }

	@Override
	public boolean IsOutofTime() {
		return false;
	}
}
