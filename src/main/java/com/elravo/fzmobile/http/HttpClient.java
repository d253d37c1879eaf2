/*
 * Sends HTTP requests with HttpURLConnection and reads each whole answer into an HttpResponse.
 * Every public call ends in send: request form-encodes a parameter list first, and the
 * asynchronous calls wrap request or send in a task on the pool that execute also uses. In those
 * tasks an IOException becomes onFailure with NETWORK_ERROR and a RuntimeException becomes
 * onFailure with UNEXPECTED_ERROR, both with code 0 and an empty body.
 */
package com.elravo.fzmobile.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one HTTP client. request and get block; the other calls run on the client's own
 * threads and answer through an HttpCallback. A request with neither parameters nor body is a GET,
 * any other a POST.
 */
public final class HttpClient {
    /**
     * Used for both the connect timeout and the read timeout: 30 seconds to connect, and 30
     * seconds for each wait on a read.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A cached pool creates a thread when none is idle, so tasks do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpClient() {}

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Parameters are sent form-encoded; a null list makes a GET.
     */
    public HttpResponse request(String url, List<NameValue> params, HttpHeaders headers) throws IOException {
        // Null params means no body, so send issues a GET. An empty list still builds an empty
        // form and posts it.
        if (params == null) {
            return send(url, null, null, headers);
        }
        StringBuilder form = new StringBuilder();
        for (NameValue param : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Name and value are URL-encoded as UTF-8, and a null value is sent as empty: name "a
            // b" with value null gives "a+b=".
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return send(url, form.toString().getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", headers);
    }

    public HttpResponse get(String url) throws IOException {
        return send(url, null, null, null);
    }

    public void download(String url, HttpCallback callback) {
        // With no params and no body this is a GET, and its answer arrives through the callback.
        requestAsync(url, callback, null, null, null);
    }

    public void requestWithParams(String url, HttpCallback callback, List params, HttpHeaders headers) {
        // A null params list reaches send with no body, which makes it a GET.
        requestAsync(url, callback, params, null, headers);
    }

    public void requestWithBody(String url, HttpCallback callback, byte[] body, HttpHeaders headers) {
        // The body is posted without a Content-Type header unless the caller's headers set one.
        requestAsync(url, callback, null, body, headers);
    }

    /**
     * Runs the task on the same pool as the asynchronous requests.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    private void requestAsync(final String url, final HttpCallback callback, final List<NameValue> params,
                              final byte[] body, final HttpHeaders headers) {
        execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    // When params are present the form path is taken and the body is ignored.
                    response = params != null ? request(url, params, headers) : send(url, body, null, headers);
                } catch (IOException e) {
                    callback.onFailure(new HttpResponse(0, HttpStatus.NETWORK_ERROR, new byte[0]));
                    return;
                } catch (RuntimeException e) {
                    callback.onFailure(new HttpResponse(0, HttpStatus.UNEXPECTED_ERROR, new byte[0]));
                    return;
                }
                // Every HTTP answer, 4xx and 5xx included, goes to onResponse, so callers must
                // check status.
                callback.onResponse(response);
            }
        });
    }

    private HttpResponse send(String url, byte[] body, String contentType, HttpHeaders headers) throws IOException {
        // A bad URL throws MalformedURLException, which is an IOException, so the asynchronous
        // path reports it as NETWORK_ERROR.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (HttpHeader header : headers.headers) {
                    // Caller headers are set first, so for a form post the Content-Type set below
                    // replaces any the caller gave.
                    connection.setRequestProperty(header.name, header.value);
                }
            }
            if (body != null) {
                // Only a body switches the method to POST. Without one, HttpURLConnection stays on
                // GET.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; hence the
            // null check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                }
                in.close();
            }
            // Integer division keeps the hundreds digit: 204/100 is 2, giving OK, while 304 or 404
            // give HTTP_ERROR.
            return new HttpResponse(code, code / 100 == 2 ? HttpStatus.OK : HttpStatus.HTTP_ERROR,
                    data.toByteArray());
        } finally {
            // Disconnecting in finally releases the connection whether the read succeeded or
            // threw.
            connection.disconnect();
        }
    }
}
