/*
 * Headers in the order they were added. HttpClient sets each one, so a later duplicate name wins.
 */
package com.elravo.fzmobile.http;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaders {
    final List<HttpHeader> headers = new ArrayList<HttpHeader>();

    public void add(HttpHeader header) {
        headers.add(header);
    }
}
