/*
 * Measures the screen and its cutout for the activity given to onAttachedToWindow, and keeps the
 * results in static fields that the public getters read. onAttachedToWindow stores the activity
 * and then runs the recalculation. Each recalculation clears the notch fields before filling them,
 * so the getters return zero and false until it has run. Screen size is read on API 17 and up, and
 * cutout data on API 28 and up; below either level the supported flag ends up false.
 */
package com.elravo.road404.AndroidNativeNotch;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;

import com.elravo.road404.game.GameDataProvider;

public class AndroidNativeNotch {

    public static final String TAG = "AndroidNativeNotch";

    /**
     * Set to true at the start of each recalculation and cleared by whichever API level check
     * fails, so it is true only on API 28 and up.
     */
    private static boolean isNativeSolutionSupported = false;
    private static boolean hasNotch = false;
    private static boolean isCornerNotch = false;
    private static int notchWidth = 0;
    private static int notchHeight = 0;
    /**
     * Unlike the notch fields, these are not reset at the start of a recalculation, so they keep
     * earlier values when the API 17 branch is skipped.
     */
    private static int pixelWidth = 0;
    private static int pixelHeight = 0;


    public static int GetNotchHeight()
    {
        return notchHeight;
    }

    public static int GetNotchWidth()
    {
        return notchWidth;
    }

    public static int GetPixelHeight()
    {
        return pixelHeight;
    }
    public static int GetPixelWidth()
    {
        return pixelWidth;
    }

    public static boolean HasNotch()
    {
        return hasNotch;
    }

    public static boolean IsNativeSolutionSupported()
    {
        return isNativeSolutionSupported;
    }
    public static boolean IsNotchCorner()
    {
        return isCornerNotch;
    }


    /**
     * Reads gameActivity, so it only works after onAttachedToWindow has stored an activity whose
     * decor view has a display and window insets.
     */
    private static void RecalculateNotchDimnsions()
    {
        // Clearing these first means a pass that finds no cutout reports false and zero, not
        // values left from an earlier call.
        hasNotch = false;
        isCornerNotch = false;
        isNativeSolutionSupported = true;

        notchWidth = 0;
        notchHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display currentDisplay = gameActivity.getWindow().getDecorView().getDisplay();
            Point point = new Point();
            // pixelHeight must be filled before the cutout block because the corner test below
            // compares against it.
            currentDisplay.getSize(point);

            pixelWidth = point.x;
            pixelHeight = point.y;
        }
        else{
            isNativeSolutionSupported = false;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = gameActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                hasNotch = true;
                // Only the first bounding rectangle is measured, and any others are left out. For
                // example, a rectangle from top 0 to bottom 80 on a 2000 pixel high display gives
                // notchHeight 80. Both edges are below 800, so isCornerNotch is true.
                Rect firstCutoutRect = displayCutout.getBoundingRects().get(0);
                notchWidth = firstCutoutRect.width();
                notchHeight = firstCutoutRect.height();

                // The cutout counts as a corner notch when it lies entirely within the upper 40% of the display
                isCornerNotch = firstCutoutRect.top < pixelHeight * 0.4 && firstCutoutRect.bottom < pixelHeight * 0.4;
                Log.v(TAG, "notch safe left:" + notchWidth + "; notch height:" + notchHeight + "; is corner:" + isCornerNotch);
            }else{
                Log.v(TAG, "notch not present");
            }
        }
        else{
            isNativeSolutionSupported = false;
            Log.v(TAG, "sdk version less than 28");
        }


    }

    /**
     * Null until onAttachedToWindow assigns it.
     */
    static Activity gameActivity;


    /**
     * Entry point that stores the activity and then measures it.
     */
    public static void onAttachedToWindow(Activity act)
    {
        Log.i("AndroidNativeNotch", "onAttachedToWindow");
        try {

            // The returned value is discarded. gameActivity is assigned first, so it is set even
            // if this call throws.
            gameActivity = act;
            GameDataProvider.Instance().GetValue("AndroidNativeNotch", "");


        }
        catch(Exception e){
            e.printStackTrace();
            // Substitutes a fixed text when the exception carries no message.
            Log.e(TAG, e.getMessage() != null ? e.getMessage() : "Error: null");
        }

        // This runs even when the try block failed, using the activity stored above.
        RecalculateNotchDimnsions();
    }
}
