// Stand-in for the Facebook Audience Network SDK, which can't be had here: the token that
// identifies this app's user in a bid request. It is made once per run.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
    private static String token;

    public static synchronized String getBidderToken(Context context) {
        if (token == null)
            token = context.getPackageName() + ":" + UUID.randomUUID();
        return token;
    }
}
