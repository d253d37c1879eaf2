/*
 * Each confirmation is one request built by sendCallback and sent by send; a failure enters the
 * queue and arms a single timer whose retry sends the whole queue again, so repeated failures come
 * back through the same path. At most one timer exists at a time, and pausing or disabling loading
 * cancels it while keeping the queue for the next schedule.
 */
package com.elravo.giads.callbacks;

import com.elravo.giads.GIAds;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Confirms a finished video's impression to the server at CONFIRM_URL. Failed confirmations wait
 * in a queue of at most CONFIRM_MAX_QUEUE and are sent again after CONFIRM_TIMEOUT seconds, the
 * wait growing CONFIRM_INC times after each failed round. Retries stop while the activity is
 * paused or loading is disabled.
 */
public class ServerCallback {
    private GIAds ads;
    private final List<String> queue;
    private Timer timer;
    /**
     * Wait in seconds before the next retry round; 0 means no failure since the last success.
     */
    private int delay;
    private boolean paused;
    private boolean loadingEnabled;

    public ServerCallback(GIAds ads) {
        this.ads = ads;
        queue = new LinkedList<>();
        loadingEnabled = true;
    }

    public void sendCallback(String impressionId, List<String> networks) {
        // Network names joined by commas, so a list of a and b gives "a,b"; a null or empty list
        // sends an empty networks value.
        String list = "";
        if (networks != null)
            for (String network : networks)
                list += (list.isEmpty() ? "" : ",") + network;
        try {
            send(AdsSettings.CONFIRM_URL + "app=" + ads.GetProjectID() + "&user_id=" + ads.GetUser().GetUserID()
                    + "&id=" + URLEncoder.encode(impressionId, "UTF-8") + "&networks=" + URLEncoder.encode(list, "UTF-8"));
        } catch (Exception e) {
            // Any error while building the URL is only logged: the confirmation is neither sent
            // nor queued.
            GILogger.e("ServerCallback: can't build confirmation: " + e.getMessage());
        }
    }

    private void send(final String url) {
        GILogger.d("ServerCallback: confirming " + url);
        new GIHTTPHelper(url).MakeRequest(false, new GIHTTPListener() {
            @Override
            public void OnSuccess(String s) {
                onSent();
            }

            @Override
            public void OnError(String s) {
                onFailed(url, s);
            }
        });
    }

    private synchronized void onSent() {
        // A success restarts the backoff, so the next failure waits CONFIRM_TIMEOUT again.
        delay = 0;
    }

    private synchronized void onFailed(String url, String error) {
        GILogger.w("ServerCallback: confirmation failed: " + error);
        queue.add(url);
        // Drops the oldest first: with a cap of 3, a fourth failed URL pushes out the first one.
        while (queue.size() > AdsSettings.CONFIRM_MAX_QUEUE)
            queue.remove(0);
        schedule();
    }

    private synchronized void schedule() {
        // A running timer already covers new entries, because its retry takes the whole queue.
        if (timer != null || paused || !loadingEnabled || queue.isEmpty())
            return;
        // The first round waits CONFIRM_TIMEOUT as the settings give it now, not as at creation.
        if (delay == 0)
            delay = AdsSettings.CONFIRM_TIMEOUT;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                retry();
            }
        }, delay * 1000L);
        // Grows after arming, so the wait just scheduled is unchanged: a timeout of 10 and a
        // factor of 2 give waits of 10, 20 and 40 seconds while failures continue.
        delay *= AdsSettings.CONFIRM_INC;
    }

    private synchronized void cancel() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    private synchronized void retry() {
        // Clears the timer first so that failures from this round can arm a new one.
        cancel();
        if (paused || !loadingEnabled)
            return;
        // Copied and cleared before sending, so URLs that fail again are added back by onFailed
        // instead of piling onto old entries.
        List<String> urls = new LinkedList<>(queue);
        queue.clear();
        for (String url : urls)
            send(url);
    }

    public synchronized void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
        // Enabling resumes retries of whatever is queued; disabling stops the timer but keeps the
        // queue.
        if (enabled)
            schedule();
        else
            cancel();
    }

    public synchronized void onPause() {
        paused = true;
        cancel();
    }

    public synchronized void onResume() {
        paused = false;
        schedule();
    }
}
