package com.elravo.giads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;

import java.util.List;

/**
 * Shows the interstitial or native ad an auction winner prepared. A native one is shown with
 * ShowNative into the game's containers, the others with ShowInterstitial.
 */
public interface AdsDisplayerInterstitial {
    void RequestInterstitial(Context context, RequestCallback callback);
    void OnActivityResult(int requestCode, int resultCode, Intent data);
    boolean IsInterstitialPrepared();
    void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener);
    void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, ViewGroup iconContainer, ViewGroup headerContainer, ViewGroup bodyContainer, List<View> clickableViews);
    void OnCloseNative();
    boolean IsNative();
    AdsNativeData GetNativeData();
    AdsSlotInterstitial GetSlot();
    String GetPlacement();
    String GetAdID();
    InterstitialBidder GetBidder();
    boolean IsOutofTime();
}
