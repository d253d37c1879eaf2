// Stand-in for the Vungle SDK (6.x), which can't be had here: told how a placement load went.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);
    void onError(String placementId, VungleException exception);
}
