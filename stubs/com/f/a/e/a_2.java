// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*): close listener.
package com.f.a.e;

public interface a_2 {
    /** The connection closed; true when it had been open. */
    void a(boolean connected);
}
