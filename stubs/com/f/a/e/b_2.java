// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*): reply to a request.
package com.f.a.e;

import com.f.a.c.a_2.a_3;

public interface b_2 {
    void a(a_3 msg);
}
