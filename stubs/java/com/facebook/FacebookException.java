// Stand-in for the Facebook SDK's (3.x and 4.x) base exception, which can't be had here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
