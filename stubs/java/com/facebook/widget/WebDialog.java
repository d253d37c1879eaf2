// Stand-in for the Facebook SDK 3.x web dialog (feed and requests dialogs), which can't be had
// here. It shows as a plain dialog; no web page is loaded, so it completes on the main looper
// with the values it was built with and closes.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle parameters;
    private OnCompleteListener onCompleteListener;

    WebDialog(Context context, String action, Bundle parameters) {
        super(context);
        setTitle(action);
        this.parameters = parameters;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Completes with the builder's own parameters and no error right after showing, where the
        // SDK's dialog loads the web page and reports the values that page returns, or a cancel or
        // error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dismiss();
                if (onCompleteListener != null)
                    onCompleteListener.onComplete(parameters, null);
            }
        });
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters = new Bundle();

        /**
         * The session is ignored in this stub's builders, while the SDK's builders take the access
         * token from it.
         */
        public FeedDialogBuilder(Context context, Session session) {
            this.context = context;
        }

        public FeedDialogBuilder setName(String name) { parameters.putString("name", name); return this; }

        public FeedDialogBuilder setCaption(String caption) { parameters.putString("caption", caption); return this; }

        public FeedDialogBuilder setDescription(String description) { parameters.putString("description", description); return this; }

        public FeedDialogBuilder setLink(String link) { parameters.putString("link", link); return this; }

        public FeedDialogBuilder setPicture(String picture) { parameters.putString("picture", picture); return this; }

        public FeedDialogBuilder setTo(String id) { parameters.putString("to", id); return this; }

        public WebDialog build() {
            return new WebDialog(context, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters = new Bundle();

        public RequestsDialogBuilder(Context context, Session session) {
            this.context = context;
        }

        public RequestsDialogBuilder setTitle(String title) { parameters.putString("title", title); return this; }

        public RequestsDialogBuilder setMessage(String message) { parameters.putString("message", message); return this; }

        public RequestsDialogBuilder setData(String data) { parameters.putString("data", data); return this; }

        public RequestsDialogBuilder setTo(String id) { parameters.putString("to", id); return this; }

        public WebDialog build() {
            return new WebDialog(context, "apprequests", parameters);
        }
    }
}
