/*
 * Connects the Unity activity to Amazon GameCircle for achievements and player sign-in.
 * initGameCircle asks the service to initialize, and the callback later fills the two static
 * clients. onPause releases the service and clears both clients. Every public action checks for a
 * null client first: showAchievements and unlockAchievement then do nothing, while showGameCircle
 * and signIn show a toast and start initialization again. Sign-in state is sent to a Unity object
 * as the strings "true" or "false".
 */
package com.elravo.road404.amazon.gamecircle;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.player.AGSignedInListener;
import com.elravo.road404.tools.Tools;
import com.unity3d.player.UnityPlayer;

import java.util.EnumSet;

public class GameCircleHelper {
    /**
     * Name of the Unity GameObject and the method on it that receives the sign-in state string.
     */
    private static final String OBJECT_CALLBACK_NAME = "GameCenter";
    private static final String OBJECT_CALLBACK_METHOD = "OnGooglePlaySignInResult";
    /**
     * Set only in onServiceReady and cleared only in onPause, always together with the
     * achievements client, so null means the service is not ready or has been released.
     */
    private static AmazonGamesClient mAmazonGamesClient = null;
    private static AchievementsClient mAchievementsClient = null;

    private static GameCircleHelper _instance = null;

    /**
     * Creates the shared helper lazily; the constructor also stores itself here, so calling new
     * directly replaces the instance this returns.
     */
    public static GameCircleHelper Instance(){
        if (_instance == null){

            _instance = new GameCircleHelper();
        }
        return _instance;
    }

    public GameCircleHelper(){
        _instance = this;
    }

    /**
     * Requests a new client on every resume, because onPause drops the references the previous one
     * filled.
     */
    public void onResume(){
        initGameCircle();
    }

    public void onPause(){
        // After this, every public action takes its not-ready branch until onServiceReady runs
        // again.
        AmazonGamesClient.release();
        mAmazonGamesClient = null;
        mAchievementsClient = null;
    }

    public void onDestroy(){
        AmazonGamesClient.shutdown();
    }

    /**
     * Does nothing when the service is not ready, with no toast and no retry, unlike
     * showGameCircle and signIn.
     */
    public void showAchievements(){
        if (mAchievementsClient != null){
            mAchievementsClient.showAchievementsOverlay();
        }
    }

    public void showGameCircle(){
        if (mAmazonGamesClient != null) {
            mAmazonGamesClient.showGameCircle();
        }
        else {
            Tools.showToast(UnityPlayer.currentActivity, "GameCirce Service not ready. Please try again later");
            // initialize returns at once, so this call still fails; the client only arrives later
            // through onServiceReady, and the user's retry then succeeds.
            initGameCircle();
        }

    }

    public void unlockAchievement(final String achievementId){
        if (mAchievementsClient != null){
            // Progress of 100 percent marks the achievement as fully unlocked; the outcome is only
            // logged and nothing is reported back to Unity.
            AGResponseHandle<UpdateProgressResponse> handle = mAchievementsClient.updateProgress(achievementId, 100.0f);
            handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
                @Override
                public void onComplete(UpdateProgressResponse result) {
                    if(result.isError()) {
                        Log.e("TAG", "Unlock " + achievementId + " fail: " + result.toString());
                    } else {
                        Log.e("TAG", "Unlock " + achievementId + " success: " + result.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns the sign-in state at call time, or false when no client is ready. Each call also
     * sets a new listener, so later state changes are pushed to the Unity object as "true" or
     * "false".
     */
    public boolean isSignedIn(){
        boolean res = false;
        if (mAmazonGamesClient != null) {
            AGSignedInListener signedInListener = new AGSignedInListener () {
                @Override
                public void onSignedInStateChange(boolean isSignedIn) {
                    if (isSignedIn) {
                        UnityPlayer.UnitySendMessage(OBJECT_CALLBACK_NAME, OBJECT_CALLBACK_METHOD, "true");
                    } else {
                        UnityPlayer.UnitySendMessage(OBJECT_CALLBACK_NAME, OBJECT_CALLBACK_METHOD, "false");
                    }
                }
            };
            mAmazonGamesClient.getPlayerClient().setSignedInListener(signedInListener);
            res = mAmazonGamesClient.getPlayerClient().isSignedIn();
        }
        return res;
    }

    public void signIn(){
        if (mAmazonGamesClient != null) {
            mAmazonGamesClient.showSignInPage();
        }
        else{
            Tools.showToast(UnityPlayer.currentActivity, "GameCirce Service not ready. Please try again later");
            initGameCircle();
        }

    }

    private void initGameCircle(){
        // Only the achievements feature is requested, which is why getAchievementsClient is the
        // only feature client taken in onServiceReady.
        EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements);
        AmazonGamesCallback callback = new AmazonGamesCallback() {
            @Override
            public void onServiceNotReady(AmazonGamesStatus status) {
                Log.e("TAG", "onServiceNotReady: " + status);
                Tools.showToast(UnityPlayer.currentActivity, "GameCirce Service not ready. Please try again later");
            }
            @Override
            public void onServiceReady(AmazonGamesClient amazonGamesClient) {
                // Runs asynchronously after initialize; this is the only place the static clients
                // become non-null.
                mAmazonGamesClient = amazonGamesClient;
                mAchievementsClient = mAmazonGamesClient.getAchievementsClient();
            }
        };
        AmazonGamesClient.initialize(UnityPlayer.currentActivity, callback, myGameFeatures);
    }
}
