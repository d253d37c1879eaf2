// Stand-in for the Google Mobile Ads SDK (19.x-era API): the AdChoices mark of a native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context) {
        super(context);
    }
}
