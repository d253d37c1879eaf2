// Stand-in for the Fyber request errors.
package com.fyber.requesters;

/**
 * Only one error here, unlike Fyber's enum.
 */
public enum RequestError {
    SDK_NOT_STARTED("The Fyber SDK has not been started");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
