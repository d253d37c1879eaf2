package com.elravo.fzmobile.http;

/**
 * OK for a 2xx answer, HTTP_ERROR for any other answer; the last two mean no answer came.
 */
public enum HttpStatus {
    OK, HTTP_ERROR, NETWORK_ERROR, UNEXPECTED_ERROR
}
