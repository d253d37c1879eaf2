// Stand-in for the Google Mobile Ads SDK (19.x-era API): the view of a native ad's main media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}
