/*
 * Supplies defaults for part of GameValuesProvider: the production host, debug mode off, GCM on,
 * and no custom sender ID, leaving the remaining values to subclasses.
 */
package com.elravo.fzmobile.service;

import com.elravo.fzmobile.Constants;

import java.net.URI;

public abstract class GameValuesProviderBase implements GameValuesProvider {
    private static final long serialVersionUID = -134769589400007255L;

    @Override
    public URI getHost() {
        return Constants.HOST_URI_PRODUCTION;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isGcmEnabled() {
        return true;
    }

    @Override
    public String getCustomGcmSenderID() {
        return null;
    }
}
