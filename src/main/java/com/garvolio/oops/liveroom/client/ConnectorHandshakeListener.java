/*
 * Runs on the connector socket's handshake and passes the enter route and the client's cached base
 * params to that socket's a method, together with an EnterConnectorListener that checks the code
 * in the message it later gets. It keeps the callback so any throw here still ends the connect
 * attempt with onFailure.
 */
package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.f.a.e.e;
import com.f.a.e.f;

import org.json.JSONObject;

final class ConnectorHandshakeListener implements e {

    final InkeLiveClient client;
    final InkeLiveClient.ConnectCallback callback;

    ConnectorHandshakeListener(InkeLiveClient client, InkeLiveClient.ConnectCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void a(final f socket, JSONObject json) {
        Log.d("InkeLiveClient", "on connector handshake success!" + json.toString());
        // baseParamsJson was built in connect before the first socket existed, so it is ready by
        // the time this runs.
        try {
            socket.a("connector.entryHandler.enter", client.baseParamsJson, new EnterConnectorListener(this, socket));
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
            callback.onFailure();
        }
    }
}
