/*
 * First step after connect: on the gate socket's handshake it passes the queryEntry route and the
 * base params to that socket with a QueryEntryListener. It carries the connector handshake
 * listener and the error listener only so QueryEntryListener can attach them to the connector
 * socket it opens.
 */
package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.f.a.e.c;
import com.f.a.e.e;
import com.f.a.e.f;

import org.json.JSONObject;

final class GateHandshakeListener implements e {

    final InkeLiveClient client;
    final e handshakeListener;
    final c errorListener;
    final InkeLiveClient.ConnectCallback callback;

    GateHandshakeListener(InkeLiveClient client, e handshakeListener, c errorListener, InkeLiveClient.ConnectCallback callback) {
        this.client = client;
        this.handshakeListener = handshakeListener;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    public void a(final f socket, JSONObject json) {
        Log.d("InkeLiveClient", "on gate handshake success!");
        try {
            socket.a("gate.gateHandler.queryEntry", client.baseParamsJson, new QueryEntryListener(this, socket));
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
            callback.onFailure();
        }
    }
}
