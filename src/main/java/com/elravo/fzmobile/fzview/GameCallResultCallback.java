/*
 * Returns a game call's result to the page by calling the named function with the result's string
 * form. That string is inserted as-is, so it must be valid script. For example, null gives
 * ;cb(null); and a JSON object {"a":1} gives ;cb({"a":1});.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.fzview.observer.GameCallCallback;

class GameCallResultCallback implements GameCallCallback {
    private final String callbackName;
    final BaseFzViewController controller;
    GameCallResultCallback(BaseFzViewController controller, String callbackName) {
        this.controller = controller;
        this.callbackName = callbackName;
    }

    @Override
    public void callbackResult(Object result) {
        String jsonResult = "null";
        if (result != null) {
            jsonResult = result.toString();
        }
        final StringBuilder buf = new StringBuilder();
        buf.append(";");
        buf.append(this.callbackName);
        buf.append("(");
        buf.append(jsonResult);
        buf.append(");");
        this.controller.evaluateJs(buf.toString());
    }
}
