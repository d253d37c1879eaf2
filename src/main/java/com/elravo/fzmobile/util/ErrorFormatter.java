/*
 * Builds the JSON error strings that go back to page callbacks, from a numeric code, a message and
 * a type, using org.json.
 */
package com.elravo.fzmobile.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error answers for page callbacks: {"error":{"code":…,"message":…,"type":…}}. An HTTP failure's
 * code is HTTP_ERROR plus the HTTP status.
 */
public final class ErrorFormatter {
    public static final int ACTIVITY_NOT_FOUND = 1;
    public static final int UNEXPECTED_ERROR = 2;
    public static final int WRONG_ARGUMENTS = 3;
    public static final int CONNECT_ERROR = 4;
    public static final int REDIRECT_ERROR = 5;
    public static final int OPEN_CONNECTION_ERROR = 6;
    /**
     * Base added to an HTTP status: a 404 becomes code 1404, which keeps it clear of the small
     * fixed codes above.
     */
    public static final int HTTP_ERROR = 1000;

    private ErrorFormatter() {}

    public static String format(int code, String message, String type) {
        try {
            return new JSONObject().put("error",
                    new JSONObject().put("code", code).put("message", message).put("type", type)).toString();
        } catch (JSONException e) {
            // The fallback is the text null, which a page script reads as a null value.
            return "null";
        }
    }
}
