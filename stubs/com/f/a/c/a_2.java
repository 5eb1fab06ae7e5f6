// Stand-in for the obfuscated Pomelo WebSocket client library (com.f.a.*), which no registry
// serves: com.f.a.c.a_2 holds the message type a_3 the client hands to callbacks.
package com.f.a.c;

import org.json.JSONObject;

public class a_2 {

    /**
     * One message from the server: the route it belongs to (the request's route for a response,
     * the push route for a push) and its JSON body.
     */
    public static class a_3 {
        private final int id;
        private final String route;
        private final JSONObject body;

        public a_3(int id, String route, JSONObject body) {
            this.id = id;
            this.route = route;
            this.body = body;
        }

        /** The route. */
        public String c() {
            return route;
        }

        /** The JSON body. */
        public JSONObject e() {
            return body;
        }

        @Override
        public String toString() {
            return "{id:" + id + ", route:" + route + ", body:" + body + "}";
        }
    }
}
