package com.elravo.fzmobile.common;

import com.elravo.fzmobile.service.GameValuesProvider;
import com.elravo.fzmobile.service.SimpleGameValuesProvider;

import java.io.Serializable;
import java.net.URI;

/**
 * What FzService is started with: the game's values and, through them, the server host. Travels as
 * an intent extra and is kept in a file, so it must stay serializable.
 */
public class Settings implements Serializable {
    private static final long serialVersionUID = 2790871405136538542L;

    private final GameValuesProvider gameValuesProvider;

    public Settings(GameValuesProvider gameValuesProvider) {
        if (gameValuesProvider == null) {
            throw new NullPointerException("gameValuesProvider must not be null");
        }
        this.gameValuesProvider = gameValuesProvider;
    }

    public Settings(String consumerKey, String consumerSecret, String host, String gameVersion,
                    String playerLevel, boolean gcmEnabled) {
        this(new SimpleGameValuesProvider(consumerKey, consumerSecret, host, gameVersion, playerLevel, gcmEnabled));
    }

    public GameValuesProvider getGameValuesProvider() {
        return gameValuesProvider;
    }

    public URI getHost() {
        return gameValuesProvider.getHost();
    }
}
