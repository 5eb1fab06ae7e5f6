/*
 * Reports a connection error to the connect callback as a failure after logging it; connect
 * registers this one instance on the gate socket and QueryEntryListener attaches it to the
 * connector socket as well.
 */
package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.f.a.e.c;

final class ConnectErrorListener implements c {

    final InkeLiveClient client;
    final InkeLiveClient.ConnectCallback callback;

    ConnectErrorListener(InkeLiveClient client, InkeLiveClient.ConnectCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void a(Exception error) {
        Log.e("InkeLiveClient", error.getMessage(), error);
        callback.onFailure();
    }
}
