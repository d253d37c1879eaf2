/*
 * Once the MoPub SDK reports that initialization has finished, this listener starts the mediator's
 * first rewarded video, native and interstitial requests.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giservices.utils.GILogger;
import com.mopub.common.SdkInitializationListener;

class MopubInitListener implements SdkInitializationListener {
    final MopubSdkInitializer owner;

    MopubInitListener(MopubSdkInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializationFinished() {
        GILogger.d("Mopub onInitializationFinished");
        this.owner.mediator.requestVideo();
        this.owner.mediator.requestNative();
        this.owner.mediator.loadInterstitial();
    }
}
