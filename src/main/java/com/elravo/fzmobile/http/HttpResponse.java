package com.elravo.fzmobile.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A whole answer, read into memory: its text in body and the same bytes in stream.
 */
public class HttpResponse {
    public final int code;
    public final HttpStatus status;
    public final String body;
    public final InputStream stream;

    HttpResponse(int code, HttpStatus status, byte[] data) {
        this.code = code;
        this.status = status;
        this.body = new String(data, StandardCharsets.UTF_8);
        this.stream = new ByteArrayInputStream(data);
    }
}
