// Stand-in for the Google Mobile Ads SDK (19.x-era API): what served an ad. The stand-in serves
// every ad itself, with no mediation adapter.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
