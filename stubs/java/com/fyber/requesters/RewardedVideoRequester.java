// Stand-in for the Fyber rewarded video requester, which can't be had here: no ad network is
// reached, so on the main looper a request reports an error before the SDK was started and no
// fill after.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {
    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!Fyber.isStarted())
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                else
                    callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
            }
        });
    }
}
