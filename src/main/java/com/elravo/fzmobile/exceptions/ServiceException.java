package com.elravo.fzmobile.exceptions;

/**
 * The service could not log in: no host, no signature, or an answer other than OK.
 */
public class ServiceException extends Exception {
    private static final long serialVersionUID = -3386460466214575318L;

    public ServiceException(String message) {
        super(message);
    }
}
