// Stand-in for the Facebook Audience Network SDK, which can't be had here: the layout that holds a
// native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
