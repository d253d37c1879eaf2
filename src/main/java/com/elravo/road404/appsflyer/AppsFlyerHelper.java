/*
 * Forwards game events to the stats object from GIServices.GetInstance().GetStats(), one static
 * method per event, and sends the user ID through BaseGameActivity.mServices. Every method logs
 * its own name and then wraps its single call in try/catch, so any exception is printed and logged
 * under TAG instead of reaching the caller. Three of the loading methods forward only when their
 * first argument equals 1. OnCreate only stores the activity, and no method in this class reads it
 * afterwards.
 */
package com.elravo.road404.appsflyer;

import android.app.Activity;
import android.util.Log;

import com.elravo.giservices.GIServices;
import com.elravo.road404.game.BaseGameActivity;

public class AppsFlyerHelper {
    static public final String TAG = "AppsFlyerHelper";

    /**
     * Written by OnCreate and not read anywhere in this class.
     */
    static Activity gameActivity;

    /**
     * Should be called before the other methods only if later code depends on gameActivity,
     * because nothing else here uses it.
     */
    public static void OnCreate(Activity act)
    {
        Log.i(TAG, "OnCreate");
        try {
            gameActivity = act;
        }
        catch(Exception e){
            e.printStackTrace();
            // When the exception has no message, the fallback text "Error: null" is logged in its
            // place.
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Uses the static mServices field of BaseGameActivity instead of GIServices. If that field is
     * null, the resulting exception is caught and logged, and no user ID is set.
     */
    public static void SetUserID(String uid)
    {
        Log.i(TAG, "SetUserID: " + uid);
        try {
            BaseGameActivity.mServices.WithUser(uid);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Both strings are passed through unchanged, in the same order.
     */
    public static void bankWindowWithType(String gi_transaction_id, String reward_gold)
    {
        Log.i(TAG, "bankWindowWithType");
        try {
            GIServices.GetInstance().GetStats().EventBankWindowWithType(gi_transaction_id, reward_gold);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    public static void dbProfileCreated()
    {
        Log.i(TAG, "dbProfileCreated");
        try {
            GIServices.GetInstance().GetStats().EventDbProfileCreated();
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Only first == 1 sends the event. Any other value, such as 0 or 2, only writes the log line.
     */
    public static void finishGameLoading(int first)
    {
        Log.i(TAG, "finishGameLoading: first: " + first);
        if(first == 1) {
            try {
                GIServices.GetInstance().GetStats().EventFinishLoading();
            }
            catch(Exception e){
                e.printStackTrace();
                String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
                Log.e(TAG, msg);
            }
        }
    }

    /**
     * The tutorial value is passed through as it is, with no range check.
     */
    public static void gameIsFree(int tutorial)
    {
        Log.i(TAG, "gameIsFree");
        try {
            GIServices.GetInstance().GetStats().EventGameFree(tutorial);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    public static void gameIsStarted()
    {
        Log.i(TAG, "gameIsStarted");
        try {
            GIServices.GetInstance().GetStats().EventGameStarted();
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * The same gate as finishGameLoading applies. The step string is forwarded only when first is
     * 1, and it is never written to the log.
     */
    public static void gameLoadingStep(int first, String step)
    {
        Log.i(TAG, "gameLoadingStep: first: " + first);
        if(first == 1) {
            try {
                GIServices.GetInstance().GetStats().EventStepLoading(step);
            }
            catch(Exception e){
                e.printStackTrace();
                String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
                Log.e(TAG, msg);
            }
        }
    }

    /**
     * Takes the transaction id as a double and passes it on unchanged, next to the reward string.
     */
    public static void miniBankWithAmount(double gi_transaction_id,  String reward_gold)
    {
        Log.i(TAG, "miniBankWithAmount");
        try {
            GIServices.GetInstance().GetStats().EventSmallBankWindowWithAmount(gi_transaction_id, reward_gold);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * The content id, score and miniBank flag go to EventNoResource in the order they are
     * received.
     */
    public static void noResource(String content_id, int score, boolean miniBank)
    {
        Log.i(TAG, "noResource");
        try {
            GIServices.GetInstance().GetStats().EventNoResource(content_id, score, miniBank );
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Passes all five values in the same order as onAssetBundlesDownloadingStart, but to the
     * finish event.
     */
    public static void onAssetBundlesDownloadingCompleted(String firstDownload, int size, int status, String bundleName, String bundleVersion)
    {
        Log.i(TAG, "onAssetBundlesDownloadingCompleted");
        try {
            GIServices.GetInstance().GetStats().EventAssetsDownloadFinishWithType(firstDownload, size, status, bundleName, bundleVersion);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * The start counterpart of the completion method above, with an identical parameter list.
     */
    public static void onAssetBundlesDownloadingStart(String firstDownload, int size, int status, String bundleName, String bundleVersion)
    {
        Log.i(TAG, "onAssetBundlesDownloadingStart");
        try {
            GIServices.GetInstance().GetStats().EventAssetsDownloadStartWithType(firstDownload, size, status, bundleName, bundleVersion);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * The arguments are reordered for EventPurchase: both product ids go first, then the amount as
     * text, the price, the receipt, and the constants 1 and false. For example, an _Amount of 2.0f
     * is sent as "2.0".
     */
    public static void onPurchase(String _price, float _Amount, boolean _FirstBuy, String _GI_Product_ID, String _Game_Product_ID, String _receipt)
    {
        Log.i(TAG, "onPurchase");
        try {

            // String.valueOf on a float always includes a decimal part, so whole amounts carry
            // ".0".
            GIServices.GetInstance().GetStats().EventPurchase(_GI_Product_ID, _Game_Product_ID, String.valueOf(_Amount), _price, _receipt, 1, false);

        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }

    }

    /**
     * Sends the tutorial finish event with no arguments.
     */
    public static void onTutorial()
    {
        Log.i(TAG, "onTutorial");
        try {
            GIServices.GetInstance().GetStats().EventTutorialFinish();
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    public static void onTutorialStart()
    {
        Log.i(TAG, "onTutorialStart");
        try {
            GIServices.GetInstance().GetStats().EventTutorialStart();
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * The step string is forwarded but left out of the log line.
     */
    public static void onTutorialStep(String step)
    {
        Log.i(TAG, "onTutorialStep");
        try {
            GIServices.GetInstance().GetStats().EventTutorialStep(step);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Only the method name is logged, so devkey and appsid never appear in the log.
     */
    public static void sdkInit(String devkey, String packageName, String appsid)
    {
        Log.i(TAG, "sdkInit");
        try {
            GIServices.GetInstance().GetStats().EventSdkInit(devkey, packageName, appsid);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }

    /**
     * Only first == 1 sends the start event, matching finishGameLoading and gameLoadingStep.
     */
    public static void startGameLoading(int first)
    {
        Log.i(TAG, "startGameLoading: first: " + first);
        if(first == 1) {
            try {
                GIServices.GetInstance().GetStats().EventStartLoading();
            }
            catch(Exception e){
                e.printStackTrace();
                String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
                Log.e(TAG, msg);
            }
        }
    }

    /**
     * The intro name is forwarded to EventIntro but is not logged.
     */
    public static void startIntro(String introName)
    {
        Log.i(TAG, "startIntro");
        try {
            GIServices.GetInstance().GetStats().EventIntro(introName);
        }
        catch(Exception e){
            e.printStackTrace();
            String msg = e.getMessage() != null ? e.getMessage() : "Error: null";
            Log.e(TAG, msg);
        }
    }
}
