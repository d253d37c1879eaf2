/*
 * Evaluates a fixed script, when run, in the web view that the given controller returns from
 * getWebView.
 */
package com.elravo.fzmobile.fzview;

class ExecuteScriptTask implements Runnable {
    private final String script;
    final BaseFzViewController controller;

    ExecuteScriptTask(BaseFzViewController controller, String script) {
        this.controller = controller;
        this.script = script;
    }

    @Override
    public void run() {
        this.controller.getWebView().evaluateJs(this.script);
    }
}
