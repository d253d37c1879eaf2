// Stand-in for the Google Mobile Ads SDK (19.x-era API): banner sizes in dp. SMART_BANNER is the
// full screen width by 50 dp (-1 and -2 mark them as in the SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getWidthInPixels(Context context) {
        if (width == -1)
            return context.getResources().getDisplayMetrics().widthPixels;
        return dp(context, width);
    }

    public int getHeightInPixels(Context context) {
        return dp(context, height == -2 ? 50 : height);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
