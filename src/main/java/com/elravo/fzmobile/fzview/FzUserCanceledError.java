package com.elravo.fzmobile.fzview;

/**
 * Passed by the game to FacebookConnector.connect when the player cancelled its sign-in.
 */
public class FzUserCanceledError extends Error {
    private static final long serialVersionUID = -1525069425286466270L;

    public FzUserCanceledError(String message) {
        super(message);
    }
}
