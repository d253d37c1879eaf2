package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one custom event, kept in the order they were put. Putting a key again replaces
 * its value.
 */
public class CustomEventParams {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void putDouble(String key, double value) {
        params.put(key, value);
    }

    /**
     * Only the first limit parameters are kept; the rest are dropped with a log line.
     */
    public JSONObject toJson(int limit) {
        LinkedHashMap<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (kept.size() < limit) {
                kept.put(param.getKey(), param.getValue());
            } else {
                CoreLog.d("ElteNix", "Custom event parameter over the limit of " + limit + " dropped: " + param.getKey());
            }
        }
        return new JSONObject(kept);
    }
}
