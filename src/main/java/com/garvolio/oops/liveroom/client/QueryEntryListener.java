package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.f.a.c.a_2.a_3;
import com.f.a.e.b_2;
import com.f.a.e.f;

import java.net.URI;

import org.json.JSONObject;

final class QueryEntryListener implements b_2 {

    final GateHandshakeListener listener;
    final f gateSocket;

    QueryEntryListener(GateHandshakeListener listener, f gateSocket) {
        this.listener = listener;
        this.gateSocket = gateSocket;
    }

    @Override
    public void a(a_3 msg) {
        JSONObject json = msg.e();
        try {
            if (json.getInt("code") == 200) {
                String host = json.getString("host");
                String port = json.getString("port");
                // The gate socket is not kept anywhere; only the connector socket built below can
                // end up in the client.
                gateSocket.b();
                String connectorAddressUrl = "ws://" + host + ":" + port;

                // Listeners are attached before a() is called, in the same order connect uses for
                // the gate socket.
                f connectorSocket = new f(new URI(connectorAddressUrl));
                connectorSocket.a(listener.handshakeListener);
                connectorSocket.a(listener.errorListener);
                connectorSocket.a();
            } else {
                listener.callback.onFailure();
            }
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
            listener.callback.onFailure();
        }
    }
}
