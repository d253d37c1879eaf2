// Stand-in for the Facebook SDK's (3.x and 4.x) request error: the code and message a Graph request
// failed with.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() {
        return "{FacebookRequestError: code " + errorCode + ", message " + errorMessage + "}";
    }
}
