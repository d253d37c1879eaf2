package com.elravo.giservices.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request: a GET, or a POST once SetPostData is given. MakeRequest runs it on its own
 * thread through HttpRequestTask, unless a batch is open and takes it (GIHTTPBatching), in which
 * case the batch answer calls Success or Failed, which hand it to the listener on its own thread.
 */
public class GIHTTPHelper {
    String url;
    String postData = null;
    private GIHTTPListener listener;

    public GIHTTPHelper(String url) {
        this.url = url;
    }

    public GIHTTPHelper SetPostData(String data) {
        postData = data;
        return this;
    }

    public String GetURL() {
        return url;
    }

    /**
     * A batch carries only paths and queries, so a POST is never batched.
     */
    public void MakeRequest(boolean batchable, GIHTTPListener listener) {
        this.listener = listener;
        if (batchable && postData == null && GIHTTPBatching.TryToBatch(this)) {
            GILogger.d("Request added to batch: " + url);
            return;
        }
        new Thread(new HttpRequestTask(this, listener)).start();
    }

    public void Success(String result) {
        new Thread(() -> listener.OnSuccess(result)).start();
    }

    public void Failed(String error) {
        new Thread(() -> listener.OnError(error)).start();
    }

    String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
