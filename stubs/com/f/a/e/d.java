// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*): push handler.
package com.f.a.e;

import com.f.a.c.a_2.a_3;

public interface d {
    void a(a_3 msg);
}
