// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*): error listener.
package com.f.a.e;

public interface c {
    void a(Exception error);
}
