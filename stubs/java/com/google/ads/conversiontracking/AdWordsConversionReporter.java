// Stand-in for the AdWords conversion tracking library, which can't be had here: the conversion is
// written to the log (tag "AdWordsConversion") instead of being reported.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", "conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable);
    }
}
