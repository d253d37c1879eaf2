package com.elravo.fzmobile.exceptions;

/**
 * The device's fzudid could not be read or kept.
 */
public class FzException extends Exception {
    private static final long serialVersionUID = 7217520873451260519L;

    public FzException(String message) {
        super(message);
    }
}
