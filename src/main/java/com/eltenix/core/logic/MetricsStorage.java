package com.eltenix.core.logic;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's level and the metrics recorded for that user, each a JSON object with its code, time,
 * the level at that time and its own parameters.
 */
public class MetricsStorage implements Serializable {

    private String userId = "";
    private int level;
    private final ArrayList<String> events = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * With levelUp the new level is also recorded as a "levelUp" metric. No caller gives a balance
     * of the player's resources, so none is recorded.
     */
    public void setLevel(int level, Map<String, Number> balance, boolean levelUp) {
        this.level = level;
        if (levelUp) {
            addEvent("levelUp", new LinkedHashMap<String, Object>());
        }
    }

    public void addEvent(String code, Map<String, Object> params) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("code", code);
        event.put("time", System.currentTimeMillis());
        event.put("level", level);
        event.putAll(params);
        events.add(new JSONObject(event).toString());
    }

    public List<String> getEvents() {
        return events;
    }
}
