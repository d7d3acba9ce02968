/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not rebuilt here). It
 * connects to the Drive of this machine, the folder that DriveClientImpl names: connecting
 * succeeds when that folder is (or can be made) a directory. Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.CreateFileCall;
import unnamed.DriveClientImpl;
import unnamed.DriveServices;
import unnamed.FailedConnection;
import unnamed.PendingCall;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle hint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(FailedConnection result);
    }

    public static class Builder {
        private final List<String> apis = new ArrayList<>();
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /** The local Drive serves every account alike. */
        public Builder setAccountName(String accountName) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis.contains(DriveServices.api) ? new DriveClientImpl() : null,
                    connectionCallbacks, failedListener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DriveClientImpl drive;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connected;

    GoogleApiClient(DriveClientImpl drive, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        this.drive = drive;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                if (drive == null || !drive.open()) {
                    // 7: the network error code of Play services' ConnectionResult
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new FailedConnection(7));
                    }
                    return;
                }
                connected = true;
                if (connectionCallbacks != null) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    /** Whether the client is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** The connection of the API that the key names. */
    public DriveClientImpl getClient(String clientKey) {
        return DriveServices.clientKey.equals(clientKey) ? drive : null;
    }

    /** Runs the call against the connected Drive. */
    public PendingCall execute(CreateFileCall call) {
        return call.run();
    }
}
