// Stand-in for the Amazon GameCircle client, which can't be had here. initialize brings the
// service up on the main looper; the player starts signed out and is signed in by the sign-in
// page (a plain sign-in); overlays are only logged. release and shutdown drop the client.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static final String TAG = "AmazonGamesClient";
    private static AmazonGamesClient client;

    private final PlayerClient playerClient = new PlayerClient();
    private final AchievementsClient achievementsClient = new AchievementsClient(playerClient);

    public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (client == null)
                    client = new AmazonGamesClient();
                callback.onServiceReady(client);
            }
        });
    }

    public static void release() {
        client = null;
    }

    public static void shutdown() {
        client = null;
    }

    public void showGameCircle() {
        Log.i(TAG, "showGameCircle");
    }

    public void showSignInPage() {
        playerClient.signIn();
    }

    public PlayerClient getPlayerClient() {
        return playerClient;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }
}
