// Stand-in for the Google Mobile Ads SDK (19.x-era API): the view that binds a native ad's asset
// views. Taking the ad records its impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View logoView;

    public void setLogoView(View view) { logoView = view; }

    public View getLogoView() { return logoView; }

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) { }

    public void setImageView(View view) { }

    public void setAdChoicesView(AdChoicesView view) { }

    public void setCallToActionView(View view) { }

    public void setNativeAd(NativeAd ad) {
        ad.recordImpression();
    }
}
