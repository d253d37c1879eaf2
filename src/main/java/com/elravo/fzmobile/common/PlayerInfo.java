package com.elravo.fzmobile.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player as the game reports it to the pages. toString gives the JSON object handed to page
 * scripts.
 */
public class PlayerInfo {
    private final String userId;
    private final String username;
    private final long scores;

    public PlayerInfo(String userId, String username, long scores) {
        this.userId = userId;
        this.username = username;
        this.scores = scores;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public long getScores() {
        return scores;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("userId", userId).put("username", username).put("scores", scores).toString();
        } catch (JSONException e) {
            return "null";
        }
    }
}
