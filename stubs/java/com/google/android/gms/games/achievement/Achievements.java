// Stand-in for the Google Play Games achievements API: with a signed-in client an unlock is logged
// and the achievements screen is an intent; without one both are refused, as the real API does.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
    public void unlock(GoogleApiClient apiClient, String id) {
        checkSignedIn(apiClient);
        Log.i("Achievements", "unlock " + id);
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        checkSignedIn(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static void checkSignedIn(GoogleApiClient apiClient) {
        if (!apiClient.isConnected())
            throw new SecurityException("Not signed in when calling API");
    }
}
