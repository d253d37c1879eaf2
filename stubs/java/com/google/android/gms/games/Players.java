// Stand-in for the Google Play Games players API. The signed-in player is one player made for the
// process; loading a player finds it by id, and no one else.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Players {
    public static final class LoadPlayersResult {
        private final List<Player> players;

        LoadPlayersResult(List<Player> players) {
            this.players = players;
        }

        public List<Player> getPlayers() {
            return players;
        }
    }

    private final Player me;

    Players() {
        String id = Long.toString(100000000000000000L + new Random().nextInt(Integer.MAX_VALUE));
        me = new Player(id, "Player " + id.substring(id.length() - 4));
    }

    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        return apiClient.isConnected() ? me : null;
    }

    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId) {
        List<Player> players = new ArrayList<Player>();
        if (apiClient.isConnected() && me.getPlayerId().equals(playerId))
            players.add(me);
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(players));
    }
}
