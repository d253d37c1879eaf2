/*
 * Collects HTTP requests aimed at AdsSettings.BASE_URL between StartBatching and EndBatching and
 * sends them as one "batch" request. The state moves FREE → STARTING, while TryToBatch accepts
 * helpers, → FINALIZING, while the request is in flight, → FREE. The return to FREE comes from
 * BatchResponseListener after it dispatches replies, or from failBatch. Each queued URL path is
 * split at "?" into func and params, and findRequest uses the same split to route replies back.
 * State and the pending list are shared with BatchResponseListener and guarded by the class lock.
 */
package com.elravo.giservices.utils;

import com.elravo.giservices.settings.AdsSettings;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIHTTPBatching {

    /**
     * Package-private so BatchResponseListener can swap it for a fresh list when a batch
     * completes.
     */
    static List<GIHTTPHelper> pendingRequests = new LinkedList<GIHTTPHelper>();
    enum BatchState {
        FREE,
        STARTING,
        FINALIZING
    }

    static BatchState state = BatchState.FREE;

    public static void StartBatching() {
        synchronized (GIHTTPBatching.class) {
            // A second StartBatching while a batch is open or in flight is ignored, not nested.
            if (state == BatchState.FREE) {
                state = BatchState.STARTING;
                GILogger.d("Waiting for batched requests");
            } else {
                GILogger.d("Trying to start batch with non-free state: " + state);
            }
        }
    }

    public static void EndBatching() {
        synchronized (GIHTTPBatching.class) {
            if (state != BatchState.STARTING) {
                GILogger.d("Trying to end batch with non-starting state: " + state);
                return;
            }
            state = BatchState.FINALIZING;
        }
        // Read outside the lock; in FINALIZING, TryToBatch no longer adds to the list.
        GILogger.d("Finalizing batch with requests: " + pendingRequests.size());
        if (pendingRequests.size() > 0) {
            sendBatch();
        } else {
            // An empty batch sends nothing and frees the state immediately.
            synchronized (GIHTTPBatching.class) {
                state = BatchState.FREE;
            }
        }
    }

    public static boolean TryToBatch(GIHTTPHelper helper) {
        synchronized (GIHTTPBatching.class) {
            // Returns true only when the helper was queued; URLs outside BASE_URL, or calls
            // outside the STARTING window, are not taken.
            if (state == BatchState.STARTING && isBatchUrl(helper.GetURL())) {
                pendingRequests.add(helper);
                return true;
            } else {
                return false;
            }
        }
    }

    static void failBatch() {
        GILogger.d("Batch failed");
        // Iterates without the lock; every helper gets Failed before the list is replaced.
        for (GIHTTPHelper helper: pendingRequests) {
            helper.Failed("Failed batch");
        }
        synchronized (GIHTTPBatching.class) {
            pendingRequests = new LinkedList<GIHTTPHelper>();
            state = BatchState.FREE;
        }
    }

    private static void sendBatch() {
        try {
            JSONObject data = new JSONObject();
            JSONArray requests = new JSONArray();
            for (GIHTTPHelper helper: pendingRequests) {
                JSONObject requestData = new JSONObject();
                // Strips the BASE_URL prefix. For example, BASE_URL + "stats?id=7" gives func
                // "stats" and params "id=7". A path with no "?" or with more than one keeps the
                // whole path as func and sends empty params.
                String path = helper.GetURL().substring(AdsSettings.BASE_URL.length());
                String[] pair = path.split("\\?");
                if (pair.length == 2) {
                    requestData.put("func", pair[0]);
                    requestData.put("params", pair[1]);
                } else {
                    requestData.put("func", path);
                    requestData.put("params", "");
                }
                requests.put(requestData);
            }
            data.put("requests", requests);
            GILogger.d("Batch request: " + data.toString());
            // The JSON is URL-encoded into the q query parameter of BASE_URL + "batch". The
            // one-argument URLEncoder.encode uses the platform default charset.
            new GIHTTPHelper(AdsSettings.BASE_URL + "batch?q=" + URLEncoder.encode(data.toString())).MakeRequest(false, new BatchResponseListener());
        } catch (Exception e) {
            GILogger.d("Failed to prepare batch request: " + e.getMessage());
            failBatch();
        }
    }

    /**
     * Returns the first pending helper whose split URL equals func and params, or null; it scans
     * the list without taking the lock.
     */
    static GIHTTPHelper findRequest(String func, String params) {
        for (GIHTTPHelper helper: pendingRequests) {
            String path = helper.GetURL().substring(AdsSettings.BASE_URL.length());
            String[] pair = path.split("\\?");
            if (pair.length == 2) {
                if (pair[0].equals(func) && pair[1].equals(params))
                    return helper;
            } else {
                if (pair[0].equals(func) && params.equals(""))
                    return helper;
            }
        }
        return null;
    }

    private static boolean isBatchUrl(String url) {
        return url.startsWith(AdsSettings.BASE_URL);
    }


}
