/*
 * Sets up MoPub for the mediator. It initializes the SDK with the rewarded unit id, registers the
 * rewarded listener, builds a native request when a native unit id is given, and creates the
 * interstitial. The first ad loads happen later, in MopubInitListener, once initialization
 * finishes.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giservices.settings.GISettings;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MoPubNative;

class MopubSdkInitializer implements Runnable {

    final MopubMediator mediator;

    MopubSdkInitializer(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        // The rewarded unit id identifies the app to the SDK. The SDK logs at debug level only
        // when GISettings.mDebugLogging is set, and otherwise not at all.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(this.mediator.rewardedUnitId)
                .withLogLevel(GISettings.mDebugLogging ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE)
                .build();

        MoPub.initializeSdk(this.mediator.activity, sdkConfiguration, new MopubInitListener(this));
        MoPub.onCreate(this.mediator.activity);

        // The rewarded listener is registered here, before any rewarded load can run, so every
        // load result reaches the mediator.
        MoPubRewardedVideos.setRewardedVideoListener(new MopubRewardedListener(this));
        // A null or empty native unit id leaves nativeRequest unassigned.
        if (this.mediator.nativeUnitId != null && !this.mediator.nativeUnitId.isEmpty()) {
            this.mediator.nativeRequest = new MoPubNative(this.mediator.activity, this.mediator.nativeUnitId, new MopubNativeNetworkListener(this));
        }

        this.mediator.createInterstitial();
    }
}
