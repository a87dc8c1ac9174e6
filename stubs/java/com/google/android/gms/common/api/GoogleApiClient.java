// Stand-in for Google Play services (not served here): a client that connects at once to the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * connect() reports on the main looper, as the real client does: onConnected, or onConnectionFailed
 * (SIGN_IN_REQUIRED, no resolution) when Plus.API is asked for and no Google account is set (Plus.setAccount).
 */
public final class GoogleApiClient {
    private final Context context;
    private final Set<Api<?>> apis;
    private final Set<ConnectionCallbacks> callbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (apis.contains(Plus.API) && Plus.AccountApi.getAccountName(GoogleApiClient.this) == null) {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                    return;
                }
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.contains(api);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api<?>> apis = new HashSet<>();
        private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<>();
        private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(failedListener);
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        /** Every scope counts as granted here. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * An empty API set is accepted here, while the real builder throws
         * IllegalArgumentException when addApi was never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub, while the real client calls it when its service connection is
         * lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
