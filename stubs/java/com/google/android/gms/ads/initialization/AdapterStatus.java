// Stand-in for the Google Mobile Ads SDK (19.x-era API): one mediation adapter's start status.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
