/*
 * Reports a Facebook login result to the page by calling the function named in the login request,
 * through the controller's evaluateJs.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.facebook.FacebookCallback;

import org.json.JSONObject;

class FacebookResultCallback implements FacebookCallback {
    private final String name;

    final FacebookLoginTask task;

    FacebookResultCallback(FacebookLoginTask task, String name) {
        this.task = task;
        this.name = name;
    }

    @Override
    public void onSuccess(String accessToken) {
        StringBuilder buf = new StringBuilder();
        buf.append(";");
        buf.append(this.name);
        buf.append("(");
        // JSONObject.quote turns the token into an escaped string literal, so name cb and token
        // abc give ;cb("abc");.
        buf.append(JSONObject.quote(accessToken));
        buf.append(");");
        this.task.controller.evaluateJs(buf.toString());
    }

    @Override
    public void onError() {
        StringBuilder buf = new StringBuilder();
        buf.append(";");
        buf.append(this.name);
        // Failure passes null, so the page handles both outcomes in one function.
        buf.append("(null);");
        this.task.controller.evaluateJs(buf.toString());
    }
}
