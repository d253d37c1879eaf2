/*
 * Bridges GIAds rewarded videos to Unity. Static Init creates the single instance that the static
 * members read, so it must run before isVideoPrepared or showVideo. prepareVideo requests an
 * AdsDisplayer and stores it in _displayer, and _isRequesting keeps only one request in flight.
 * showVideo plays the stored displayer on a new thread; cancel, failure or finish clears
 * _displayer so that the next prepareVideo fetches a fresh one, and only finish records the slot
 * in the timers. Every outcome goes to Unity through GIAdsVideoAdsUnitySender, and the static
 * timer calls log exceptions instead of throwing.
 */
package com.elravo.road404.giadsVideoAds;

import android.app.Activity;
import android.util.Log;

import com.elravo.giads.GIAds;
import com.elravo.giads.InsentiveListener;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giads.timers.AdPlacementStrategy;
import com.elravo.road404.game.BaseGameActivity;

import java.util.Arrays;
import java.util.LinkedList;

public class GIAdsVideoAdsHelper implements InsentiveListener
{
    private static final String TAG = "GIAdsVideoAdsHelper";

    /**
     * The activity used to post to the UI thread and handed to GIAds whenever a video is shown.
     */
    private final Activity _context;

    /**
     * True from a PrepareVideo call until its completion or failure callback, or until that call
     * throws.
     */
    private boolean _isRequesting;
    /**
     * Holds the displayer from the last completed request; null until one completes and again
     * after each showVideo outcome.
     */
    private AdsDisplayer _displayer;

    private static GIAdsVideoAdsHelper instance;

    public GIAdsVideoAdsHelper(Activity context)
    {
        _context = context;
    }

    public static void Init(Activity context)
    {
        instance = new GIAdsVideoAdsHelper(context);
        // Incentives that event hooks trigger reach Unity like rewarded videos
        if (BaseGameActivity.mGiAds != null)
            BaseGameActivity.mGiAds.SetInsentiveListener(instance);
    }

    public static GIAdsVideoAdsHelper Instance()
    {
        return instance;
    }

    public static void SetUserLevel(int lvl)
    {
        Log.d(TAG, "SetUserLevel: " + lvl);
        try
        {
            BaseGameActivity.mServices.WithCustomProperty("g_user_level", lvl);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.SetUserLevel");
        }
    }

    public static void SetUserPayer(int payer)
    {
        Log.d(TAG, "SetUserPayer: " + payer);
        try
        {
            // Any payer value other than 1 is sent as 0, so 2 or -1 both become 0.
            BaseGameActivity.mServices.WithCustomProperty("g_user_payer", payer == 1 ? 1 : 0);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.SetUserPayer");
        }
    }

    public static boolean canShowVideo(String slotName)
    {
        try
        {
            // count and time only feed the log line; CanShow alone decides the result. Any
            // exception, for example when mGiAds is still null, yields false.
            long count = BaseGameActivity.mGiAds.GetTimers().GetTodayAmount(slotName);
            long time = BaseGameActivity.mGiAds.GetTimers().GetTimeToNext(slotName);
            Boolean res = BaseGameActivity.mGiAds.GetTimers().CanShow(slotName);
            Log.d(TAG, "canShowVideo: slotName:" + slotName + "; count:" + count + "; time:" + time + "; canShow:" + res);
            return res;
        }
        catch(Exception ex)
        {
            Log.d(TAG, "canShowVideo: " + slotName);
            Log.e(TAG, "Exception when calling giAds.canShowVideo");
            return false;
        }
    }

    public static boolean isVideoPrepared()
    {
        Log.d(TAG, "isVideoPrepared");
        // Reads the static instance directly, so calling this before Init throws
        // NullPointerException.
        AdsDisplayer displayer = instance._displayer;
        // An expired displayer does not count as prepared, so prepareVideo will request a new one
        // even though _displayer is not null.
        return (displayer != null && !displayer.IsOutofTime());
    }

    public static void onCheat()
    {
        Log.d(TAG, "onCheat");
        try
        {
            BaseGameActivity.mGiAds.GetTimers().OnCheat();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.placementsRegistered");
        }
    }

    public static void placementsRegistered()
    {
        Log.d(TAG, "placementsRegistered");
        try
        {
            BaseGameActivity.mGiAds.GetTimers().PlacementsRegistered();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.placementsRegistered");
        }
    }

    public static void registerPlacement(String name)
    {
        Log.d(TAG, "registerPlacement: " + name);
        try
        {
            // Every placement gets the CUSTOM strategy with the same array {0, 3600, 7200, 10800}.
            BaseGameActivity.mGiAds.GetTimers().RegisterPlacement(name, AdPlacementStrategy.CUSTOM, new int[]{0,3600,2*3600,3*3600});
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.registerPlacement");
        }
    }
////////////////////// make callbacks ///////////////////////////////////////

    public void onVideoCancelled()
    {
        Log.d(TAG, "onVideoCancelled");
        GIAdsVideoAdsUnitySender.notifyOfVideoCancelled();
    }


    public void onVideoFailed(String reason)
    {
        Log.d(TAG, "onVideoFailed");
        GIAdsVideoAdsUnitySender.notifyOfVideoFailed(reason);
    }


    public void onVideoFinished()
    {
        Log.d(TAG, "onVideoFinished");
        GIAdsVideoAdsUnitySender.notifyOfVideoFinished();
    }


    public void onVideoStarted()
    {
        Log.d(TAG, "onVideoStarted");
        GIAdsVideoAdsUnitySender.notifyOfVideoStarted();
    }

    @Override
    public void ShowInsentive(final AdsDisplayer displayer)
    {
        Log.d(TAG, "ShowInsentive");
        _context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BaseGameActivity.mGiAds.ShowInsentive(_context, displayer, new AdsDisplayListener() {
                    @Override
                    public void OnVideoCancelled()
                    {
                        onVideoCancelled();
                    }

                    @Override
                    public void OnVideoFailed(String reason)
                    {
                        onVideoFailed(reason);
                    }

                    @Override
                    public void OnVideoFinished()
                    {
                        onVideoFinished();
                    }

                    @Override
                    public void OnVideoStarted()
                    {
                        onVideoStarted();
                    }
                });
            }
        });
    }
////////////////////// interface functions ///////////////////////////////////////

    public void prepareVideo()
    {
        final GIAds giAds = BaseGameActivity.mGiAds;
        if(giAds == null)
        {
            Log.e(TAG, "Cant prepare video. Service not ready");
            return;
        }

        // Checked before _isRequesting, so an already prepared, unexpired displayer is never
        // replaced by a new request.
        if(isVideoPrepared())
        {
            Log.e(TAG, "Video is already prepared");
            return;
        }

        if(_isRequesting)
            return;

        Log.d(TAG, "prepareVideo");
        try
        {
            // Set before the call, and reset both in the callbacks and in the catch, so a throwing
            // PrepareVideo cannot leave later requests blocked.
            _isRequesting = true;
            giAds.PrepareVideo(new AdsRequestListener()
            {

                @Override
                public void OnRequestCompleted(AdsDisplayer displayer)
                {
                    _isRequesting = false;
                    _displayer = displayer;
                    Log.d(TAG,"Video prapered");
                }

                @Override
                public void OnRequestFailed(String message)
                {
                    Log.e(TAG, "Failed to prepare video: " + message);
                    _isRequesting = false;
                }
            });
        }
        catch (Exception ex)
        {
            _isRequesting = false;
        }


    }

    public void showVideo(final String _slot, String[] customParams)
    {
        final GIAds _giAds = BaseGameActivity.mGiAds;
        if (_giAds == null)
        {
            Log.e(TAG, "Cant show video. Service not ready");
            return;
        }

        if (!isVideoPrepared())
        {
            Log.e(TAG, "Cant show video. Displayer not ready");
            return;
        }

        Log.d(TAG, "showVideo");

        // ShowVideo runs on a new thread; _displayer is read there when the thread starts, not
        // when showVideo is called.
        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                _giAds.ShowVideo(_slot, instance._context, _displayer, new AdsDisplayListener() {
                    @Override
                    public void OnVideoCancelled()
                    {
                        Log.d(TAG, "OnRequestCancelled");
                        _displayer = null;
                        onVideoCancelled();
                    }

                    @Override
                    public void OnVideoFailed(String reason)
                    {
                        Log.d(TAG, "OnRequestFailed: " + reason);
                        _displayer = null;
                        onVideoFailed(reason);
                    }
                    @Override
                    public void OnVideoFinished()
                    {
                        Log.d(TAG, "OnVideoFinished - give result");
                        // Only a finished video is reported to the timers as shown; cancelled or
                        // failed views skip this call.
                        BaseGameActivity.mGiAds.GetTimers().Shown(_slot);
                        _displayer = null;
                        onVideoFinished();
                    }
                    @Override
                    public void OnVideoStarted()
                    {
                        Log.d(TAG, "OnVideoStarted");
                        onVideoStarted();
                    }
                }, new LinkedList<String>(Arrays.asList(customParams)));

            }
        });
        th.start();
    }

    public void shownSlot(String slotName)
    {
        final GIAds _giAds = BaseGameActivity.mGiAds;
        if (_giAds == null)
        {
            Log.e(TAG, "Cant call shown slot. Service not ready");
            return;
        }

        if (!isVideoPrepared())
        {
            Log.e(TAG, "Cant call shown slot. displayer not ready");
            return;
        }

        Log.d(TAG, "shownSlot");

        try
        {
            // Passes the current displayer without clearing it, so isVideoPrepared stays true
            // after this call.
            _giAds.ShownSlot(slotName, _displayer, true);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception when calling giAds.ShownSlot");
        }
    }

}
