// Stand-in for the Google Mobile Ads SDK (19.x-era API): the error of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
