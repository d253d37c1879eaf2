// Stand-in for the Facebook Audience Network SDK, which can't be had here: the view of a native
// ad's media or icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}
