// Stand-in for the Google Mobile Ads SDK (19.x-era API): a native ad's video. The stand-in's ads
// carry images only.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
