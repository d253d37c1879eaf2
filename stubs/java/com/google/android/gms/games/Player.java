// Stand-in for a Google Play Games player: id, display name and picture (none here).
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() { return playerId; }

    public String getDisplayName() { return displayName; }

    public String getHiResImageUrl() { return null; }
}
