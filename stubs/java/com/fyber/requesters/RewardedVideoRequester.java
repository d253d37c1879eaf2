// Stand-in for the Fyber rewarded video requester, which can't be had here: no ad network is
// reached, so on the main looper a request reports an error before the SDK was started and, after,
// an ad intent for the stand-in video screen.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.RewardedVideoActivity;

public class RewardedVideoRequester {
    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!Fyber.isStarted())
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                else
                    callback.onAdAvailable(new Intent(context, RewardedVideoActivity.class));
            }
        });
    }
}
