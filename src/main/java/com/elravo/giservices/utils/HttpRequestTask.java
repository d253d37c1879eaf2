/*
 * Performs one HTTP call for a GIHTTPHelper and reports to a GIHTTPListener. When helper.postData
 * is present it POSTs it as UTF-8; otherwise the connection's default method is used. A 200
 * response body is read through helper.readStream and passed to OnSuccess, while any other status
 * or exception goes to OnError. The connection is disconnected in every case.
 */
package com.elravo.giservices.utils;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

class HttpRequestTask implements Runnable {
    final GIHTTPHelper helper;
    final GIHTTPListener listener;


    HttpRequestTask(GIHTTPHelper helper, GIHTTPListener listener) {
        this.helper = helper;
        this.listener = listener;
    }
    @Override
    public void run() {
        try {
            URL url = new URL(helper.url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // setFixedLengthStreamingMode must come before getOutputStream. The length is that
                // of the encoded bytes, not the string's character count, so non-ASCII text is
                // sized correctly.
                if (helper.postData!=null) {
                    byte[] outputInBytes = helper.postData.getBytes(Charset.forName("UTF-8"));
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write( outputInBytes );
                }

                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                // Only 200 counts as success; other 2xx codes such as 204 go to OnError with the
                // code as a string.
                if ( code == 200 ) {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String response = helper.readStream(in);
                    listener.OnSuccess(response);
                } else {
                    Map<String, List<String>> map = urlConnection.getHeaderFields();
                    GILogger.d("Printing Response Header...\n");
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        GILogger.d(entry.getKey() + ": " + entry.getValue());
                    }
                    listener.OnError("" + code);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown inside OnSuccess also land here, so one request can reach both
            // OnSuccess and OnError.
            listener.OnError(e.getMessage());
        }
    }
}
