// Stand-in for Google Play services' API client, which can't be had here. A plain sign-in: connect
// succeeds on the main looper without asking anyone, unless the Games API is asked for and the
// app's manifest names no games app id (com.google.android.gms.games.APP_ID), which fails as a
// developer error.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks connectedListener;
        private final OnConnectionFailedListener connectionFailedListener;
        private final Set<Api<?>> apis = new HashSet<Api<?>>();

        public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
            this.context = context;
            this.connectedListener = connectedListener;
            this.connectionFailedListener = connectionFailedListener;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * The public client does nothing when it is already connected or connecting. Here each call
     * posts a new attempt, so onConnected runs again every time.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (builder.apis.contains(Games.API) && !hasGamesAppId()) {
                    builder.connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR));
                    return;
                }
                connected = true;
                builder.connectedListener.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private boolean hasGamesAppId() {
        try {
            Bundle meta = builder.context.getPackageManager().getApplicationInfo(builder.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.get("com.google.android.gms.games.APP_ID") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
