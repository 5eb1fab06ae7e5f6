/*
 * Last step of the connect chain: on code 200 it stores the connector socket in the client and
 * reports success; any other code, or an exception such as a missing code field, reports failure
 * instead.
 */
package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.f.a.c.a_2.a_3;
import com.f.a.e.b_2;
import com.f.a.e.f;

import org.json.JSONObject;

final class EnterConnectorListener implements b_2 {

    final ConnectorHandshakeListener listener;
    final f socket;

    EnterConnectorListener(ConnectorHandshakeListener listener, f socket) {
        this.listener = listener;
        this.socket = socket;
    }

    @Override
    public void a(a_3 msg) {
        JSONObject json = msg.e();
        try {
            if (json.getInt("code") == 200) {
                Log.d("InkeLiveClient", "enter connector OK, msg:= " + msg.toString());
                // Only here does client.socket become non-null; enterRoom and the send methods
                // depend on it, and connect's early return checks it.
                listener.client.socket = socket;
                listener.callback.onSuccess();
            } else {
                listener.callback.onFailure();
            }
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
            listener.callback.onFailure();
        }
    }
}
