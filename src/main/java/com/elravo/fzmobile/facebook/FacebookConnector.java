package com.elravo.fzmobile.facebook;

/**
 * Handed to the game when a page asks for a Facebook token: the game answers with its token, or
 * with an empty one and no error to let the SDK sign in by itself.
 */
public interface FacebookConnector {
    void connect(String accessToken, Error error);
}
