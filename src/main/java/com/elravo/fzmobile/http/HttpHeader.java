/*
 * A header name and value that HttpClient sets on each connection.
 */
package com.elravo.fzmobile.http;

public class HttpHeader {
    final String name;
    final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
