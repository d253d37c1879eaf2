/*
 * Receives MoPub native load results for the mediator. A failure only clears nativeReady. A
 * success stores the ad and marks it ready.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giservices.utils.GILogger;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class MopubNativeNetworkListener implements MoPubNative.MoPubNativeNetworkListener {

    final MopubSdkInitializer owner;

    MopubNativeNetworkListener(MopubSdkInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        GILogger.d("mopub onNativeFail " + nativeErrorCode);
        this.owner.mediator.nativeReady = false;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        GILogger.d("mopub onNativeLoad");
        this.owner.mediator.nativeReady = true;
        this.owner.mediator.nativeAd = nativeAd;
        // Attaches an event listener to this ad so that its impression can end the native show in
        // progress. Each ad loaded later gets its own listener.
        nativeAd.setMoPubNativeEventListener(new MopubNativeEventListener(this));
    }

}
