// Stand-in for the Amazon GameCircle achievements client: progress is taken for a signed-in
// player and a percentage from 0 to 100, refused otherwise; the overlay is only logged.
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.player.PlayerClient;

public class AchievementsClient {
    private final PlayerClient playerClient;

    public AchievementsClient(PlayerClient playerClient) {
        this.playerClient = playerClient;
    }

    public void showAchievementsOverlay() {
        Log.i("AchievementsClient", "showAchievementsOverlay");
    }

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
        boolean error = !playerClient.isSignedIn() || percentComplete < 0 || percentComplete > 100;
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
    }
}
