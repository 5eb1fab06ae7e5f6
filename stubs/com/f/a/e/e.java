// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*): handshake listener,
// called with the client and the server's handshake reply once the handshake is done.
package com.f.a.e;

import org.json.JSONObject;

public interface e {
    void a(f socket, JSONObject json);
}
