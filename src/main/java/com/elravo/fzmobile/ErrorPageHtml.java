package com.elravo.fzmobile;

/**
 * Built-in pages of the overlay. Each holds upper-case placeholders that the caller replaces with
 * plain String.replace, so no other text of a page may contain them.
 */
public final class ErrorPageHtml {

    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>"
            + "body{margin:0;height:100%;background:#20242c;color:#f0f0f0;font:16px sans-serif;text-align:center}"
            + "div{padding:30% 8% 0}a{display:inline-block;margin:12px;padding:10px 24px;border-radius:6px;"
            + "background:#3c78d8;color:#fff;text-decoration:none}a.back{background:#6b6f78}"
            + "</style></head><body>";

    private ErrorPageHtml() {}

    /**
     * Error page of the main view: ERROR_MESSAGE, RETRY and BACK_TO_GAME are replaced.
     */
    public static String buildErrorPage() {
        return HEAD + "<div><p>ERROR_MESSAGE</p>"
                + "<a href=\"#\" onclick=\"FzClient.retry();return false\">RETRY</a>"
                + "<a class=\"back\" href=\"#\" onclick=\"FzClient.closeFunzay();return false\">BACK_TO_GAME</a>"
                + "</div></body></html>";
    }

    /**
     * Loading page: LOADING_MESSAGE and LOADING_CANCEL are replaced. Cancel calls the controller,
     * or navigates to close:// where no bridge is attached.
     */
    public static String getTemplate() {
        return HEAD + "<div><p>LOADING_MESSAGE</p>"
                + "<a class=\"back\" href=\"close://\" onclick=\"if(window.FzClient){FzClient.onLoadingClose();return false}\">LOADING_CANCEL</a>"
                + "</div></body></html>";
    }

    /**
     * Loader page for JsWebView.loadPage, shown with the page's host as base: PATH and URL are
     * replaced. It fetches the page with XMLHttpRequest and hands its text or its status to the
     * view's browserObject.
     */
    public static String buildLoaderPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>"
                + "var r=new XMLHttpRequest();r.open('GET','URL',true);"
                + "r.onreadystatechange=function(){if(r.readyState!=4)return;"
                + "if(r.status>=200&&r.status<300)browserObject.onAjaxSuccess('PATH','URL',r.responseText);"
                + "else browserObject.onAjaxError('PATH','URL',r.status||404);};"
                + "r.send();</script></body></html>";
    }
}
