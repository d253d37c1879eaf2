/*
 * Parses the combined reply to a batched request and hands each entry's body, or a failure, back
 * to the GIHTTPHelper that was queued for it in GIHTTPBatching. Entries are matched to helpers by
 * their func and params strings. Once all entries are dispatched, the pending list is replaced and
 * the batch state returns to FREE, so a new batch can start. A parse error or a transport error
 * instead calls failBatch, which fails every request still pending.
 */
package com.elravo.giservices.utils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

final class BatchResponseListener implements GIHTTPListener {
    @Override
    public void OnSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // This key must match the field name the batch endpoint returns; if it is missing,
            // getJSONArray throws and control goes to failBatch.
            JSONArray responses = json.getJSONArray("reponses");
            for (int i = 0; i < responses.length(); i++) {
                JSONObject response = responses.getJSONObject(i);
                String func = response.getString("func");
                String params = response.getString("params");
                JSONObject resultRes = response.getJSONObject("result");
                int statusCode = resultRes.getInt("statusCode");
                if (statusCode == 200) {
                    String body = resultRes.getString("body");
                    // The lookup compares func and params against each pending helper's URL, so
                    // two queued requests with the same URL both resolve to the first one.
                    GIHTTPHelper requester = GIHTTPBatching.findRequest(func, params);
                    if (requester != null) {
                        requester.Success(body);
                    } else {
                        GILogger.d("Failed to find requester: " + func + " / " + params);
                    }

                } else {
                    GILogger.d("Request failed with non-200: " + statusCode);
                    GIHTTPHelper requester = GIHTTPBatching.findRequest(func, params);
                    if (requester != null) {
                        requester.Failed("Batch non-200");
                    } else {
                        GILogger.d("Failed to find requester: " + func + " / " + params);
                    }
                }
            }

            // Uses the same class lock as GIHTTPBatching, so the reset cannot interleave with
            // TryToBatch or StartBatching.
            synchronized (GIHTTPBatching.class) {
                GIHTTPBatching.pendingRequests = new LinkedList<GIHTTPHelper>();
                GIHTTPBatching.state = GIHTTPBatching.BatchState.FREE;
            }
        } catch (Exception e) {
            GILogger.d("Failed to parse batch result: " + e.getMessage());
            GIHTTPBatching.failBatch();
        }
    }

    @Override
    public void OnError(String status) {
        GIHTTPBatching.failBatch();
    }
}
