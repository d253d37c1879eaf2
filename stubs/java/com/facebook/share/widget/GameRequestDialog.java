// Stand-in for the Facebook SDK 4.x game request dialog, which can't be had here. No Facebook
// screen is shown: on the main looper the request is sent to the recipients it names when a user
// is logged in (a new request id), and fails otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return recipients; }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback == null)
                    return;
                if (AccessToken.getCurrentAccessToken() == null)
                    callback.onError(new FacebookException("The user is not logged in"));
                else
                    callback.onSuccess(new Result(UUID.randomUUID().toString(), content.getRecipients()));
            }
        });
    }
}
