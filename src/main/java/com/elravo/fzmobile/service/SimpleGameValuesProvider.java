/*
 * Holds the game values passed to the constructor and returns them, parsing the stored host string
 * into a URI on each getHost call; debug mode and the custom sender ID come from the base
 * defaults.
 */
package com.elravo.fzmobile.service;

import java.net.URI;
import java.net.URISyntaxException;

public class SimpleGameValuesProvider extends GameValuesProviderBase {
    private static final long serialVersionUID = 4897937141034554018L;
    private String consumerKey, consumerSecret;
    private String host, playerLevel, gameVersion;
    private boolean isGCMEnabled;

    public SimpleGameValuesProvider(String consumerKey, String consumerSecret,
                                    String host, String gameVersion, String playerLevel, boolean isGCMEnabled) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.host = host;
        this.gameVersion = gameVersion;
        this.playerLevel = playerLevel;
        this.isGCMEnabled = isGCMEnabled;
    }

    /**
     * @see com.elravo.fzmobile.service.GameValuesProvider#getConsumerKey()
     */
    public String getConsumerKey() {
        return consumerKey;
    }

    /**
     * @see com.elravo.fzmobile.service.GameValuesProvider#getConsumerSecret()
     */
    public String getConsumerSecret() {
        return consumerSecret;
    }

    /**
     * @see com.elravo.fzmobile.service.GameValuesProvider#getGameVersion()
     */
    public String getGameVersion() {
        return gameVersion;
    }

    /**
     * Overrides the production default. A malformed host string prints the stack trace and returns
     * null, and a null host string makes the URI constructor throw NullPointerException.
     */
    public URI getHost() {
        try {
            return new URI(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPlayerLevel() {
        return playerLevel;
    }

    /**
     * Replaces the base default of true with the flag given to the constructor.
     */
    public boolean isGcmEnabled() {
        return isGCMEnabled;
    }
}
