/*
 * Freezes the values of any GameValuesProvider into plain fields at construction time, so later
 * reads return the same values even if the source provider changes; toString prints them all for
 * inspection.
 */
package com.elravo.fzmobile.service;

import java.net.URI;
import java.text.MessageFormat;

public class GameValuesSnapshot implements GameValuesProvider {

    private static final long serialVersionUID = -5596545870487177681L;
    /**
     * Null values from the source are kept as null; nothing here validates them.
     */
    private String consumerKey, consumerSecret, gameVersion, playerLevel, customGcmSenderId;
    private URI host;
    private boolean debugMode, gcmEnabled;

    /**
     * Calls each getter of the source once. Work done inside a getter happens here, and a failure
     * there is stored as its result; for example, SimpleGameValuesProvider yields a null host for
     * a malformed host string.
     */
    public GameValuesSnapshot(GameValuesProvider gameValuesProvider) {
        this.consumerKey = gameValuesProvider.getConsumerKey();
        this.consumerSecret = gameValuesProvider.getConsumerSecret();
        this.gameVersion = gameValuesProvider.getGameVersion();
        this.playerLevel = gameValuesProvider.getPlayerLevel();
        this.host = gameValuesProvider.getHost();
        this.debugMode = gameValuesProvider.isDebugMode();
        this.gcmEnabled = gameValuesProvider.isGcmEnabled();
        this.customGcmSenderId = gameValuesProvider.getCustomGcmSenderID();
    }

    @Override
    public String getConsumerKey() {
        return consumerKey;
    }

    @Override
    public String getConsumerSecret() {
        return consumerSecret;
    }

    @Override
    public String getGameVersion() {
        return gameVersion;
    }

    @Override
    public String getPlayerLevel() {
        return playerLevel;
    }

    @Override
    public URI getHost() {
        return host;
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public boolean isGcmEnabled() {
        return gcmEnabled;
    }

    @Override
    public String getCustomGcmSenderID() {
        return customGcmSenderId;
    }

    @Override
    public String toString() {
        // MessageFormat prints null fields as the word null and booleans as true or false; the
        // pattern contains no single quotes, which MessageFormat would treat as quoting.
        return MessageFormat.format(
                "consumerKey: {0}\n" +
                        "consumerSecret: {1}\n" +
                        "gameVersion: {2}\n" +
                        "playerLevel: {3}\n" +
                        "host: {4}\n" +
                        "debugMode: {5}\n" +
                        "gcmEnabled: {6}\n" +
                        "gcmCustomSenderID: {7}\n",
                consumerKey,
                consumerSecret,
                gameVersion,
                playerLevel,
                host,
                debugMode,
                gcmEnabled,
                customGcmSenderId);
    }

}
