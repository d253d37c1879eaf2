package com.elravo.fzmobile.service;

import java.io.Serializable;
import java.net.URI;

/**
 * The game's values that FzService logs in with. Implementations travel inside Settings, so they
 * must be serializable.
 */
public interface GameValuesProvider extends Serializable {
    String getConsumerKey();

    String getConsumerSecret();

    String getGameVersion();

    String getPlayerLevel();

    URI getHost();

    boolean isDebugMode();

    boolean isGcmEnabled();

    String getCustomGcmSenderID();
}
