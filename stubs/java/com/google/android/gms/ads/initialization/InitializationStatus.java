// Stand-in for the Google Mobile Ads SDK (19.x-era API): the start status per mediation adapter.
// The stand-in has no adapters.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
