// Stand-in for the live room's chat servers, which can't be had here: a Pomelo gate and connector
// on one WebSocket port of 127.0.0.1 (plain JDK sockets; RFC 6455 frames, binary). Pomelo packages
// are as the client stand-in com.f.a.e.f writes them: type (1 handshake, 2 ack, 3 heartbeat,
// 4 data, 5 kick) + 3-byte length + body; a data body is flag (message type << 1) + varint id
// (request/response) + 1-byte route length + route (request/push) + JSON.
// Routes: gate.gateHandler.queryEntry -> {code, host, port} (this same port);
// connector.entryHandler.enter / joinRoom / leaveRoom / out; chat.chatHandler.send / praise.
// Pushes to the others in a room: onAdd {uid, nick}, onLeave {uid, nick}; to everyone in it:
// onChat {from_uid, from_nick, msg}, onPraise {uid, rgb}. Presence is kept in the Store
// (DiscoverEndpoints.AUDIENCE), which live/user/getusers lists.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves a loopback WebSocket endpoint that acts as both the gate and the connector of a
 * Pomelo-style chat server for live rooms. One daemon thread accepts connections and one daemon
 * thread per client reads from it. Each reader completes the HTTP upgrade, joins continued frames
 * into one message, splits the message into packages and passes data packages to handle; a reply
 * is sent back only for requests. A session needs a nonzero uid from enter before joinRoom
 * succeeds, and must be in the room its rid names before send or praise succeed. Room membership
 * is kept on each Session in the shared sessions list, which broadcast scans, and presence rows go
 * to the Store's AUDIENCE table.
 */
public final class DiscoverLiveRelay {
    private final StubServer server;
    private final ServerSocket socket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    /** One client connection: who it is once entered, and the room it joined. */
    private final class Session {
        final Socket sock;
        final OutputStream out;
        long uid;
        String rid;

        Session(Socket sock) throws IOException {
            this.sock = sock;
            this.out = sock.getOutputStream();
        }

        synchronized void frame(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >>> 8);
                out.write(data.length);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) ((long) data.length >>> (8 * i)));
                }
            }
            out.write(data);
            out.flush();
        }

        void pkg(int type, byte[] body) throws IOException {
            byte[] p = new byte[4 + body.length];
            p[0] = (byte) type;
            p[1] = (byte) (body.length >>> 16);
            p[2] = (byte) (body.length >>> 8);
            p[3] = (byte) body.length;
            System.arraycopy(body, 0, p, 4, body.length);
            frame(2, p);
        }

        void respond(int id, JSONObject body) throws IOException {
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            m.write(2 << 1);
            varint(m, id);
            m.writeBytes(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            pkg(4, m.toByteArray());
        }

        void push(String route, JSONObject body) {
            try {
                ByteArrayOutputStream m = new ByteArrayOutputStream();
                m.write(3 << 1);
                byte[] r = route.getBytes(StandardCharsets.UTF_8);
                m.write(r.length);
                m.writeBytes(r);
                m.writeBytes(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                pkg(4, m.toByteArray());
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                sock.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private DiscoverLiveRelay(StubServer server) throws IOException {
        this.server = server;
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a relay for server's Store; returns its host:port (for video_gate_addr). */
    static String start(StubServer server) throws IOException {
        DiscoverLiveRelay relay = new DiscoverLiveRelay(server);
        Thread t = new Thread(relay::accept, "live-relay");
        t.setDaemon(true);
        t.start();
        return "127.0.0.1:" + relay.socket.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "live-relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void varint(ByteArrayOutputStream m, int v) {
        do {
            int b = v & 0x7f;
            v >>>= 7;
            m.write(v != 0 ? b | 0x80 : b);
        } while (v != 0);
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private void serve(Socket s) {
        Session session = null;
        try {
            InputStream in = s.getInputStream();
            String key = null;
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                if (l.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = l.substring(l.indexOf(':') + 1).trim();
                }
            }
            if (key == null) {
                s.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            session = new Session(s);
            sessions.add(session);
            DataInputStream data = new DataInputStream(in);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = data.readUnsignedByte();
                int b1 = data.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = data.readUnsignedShort();
                } else if (len == 127) {
                    len = data.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    session.frame(8, new byte[0]);
                    break;
                } else if (opcode == 9) {
                    session.frame(10, payload);
                } else if (opcode == 0 || opcode == 1 || opcode == 2) {
                    message.writeBytes(payload);
                    if ((b0 & 0x80) != 0) {
                        packages(session, message.toByteArray());
                        message.reset();
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (session != null) {
                sessions.remove(session);
                leave(session);
                session.close();
            } else {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
    }

    private void packages(Session session, byte[] all) throws IOException {
        int off = 0;
        while (off + 4 <= all.length) {
            int type = all[off] & 0xff;
            int len = ((all[off + 1] & 0xff) << 16) | ((all[off + 2] & 0xff) << 8) | (all[off + 3] & 0xff);
            byte[] body = new byte[len];
            System.arraycopy(all, off + 4, body, 0, len);
            off += 4 + len;
            if (type == 1) {
                session.pkg(1, "{\"code\":200,\"sys\":{\"heartbeat\":0},\"user\":{}}".getBytes(StandardCharsets.UTF_8));
            } else if (type == 3) {
                session.pkg(3, new byte[0]);
            } else if (type == 4) {
                message(session, body);
            }
        }
    }

    private void message(Session session, byte[] msg) throws IOException {
        int off = 0;
        int msgType = (msg[off++] >> 1) & 0x07;
        int id = 0;
        if (msgType == 0) {
            int shift = 0;
            int b;
            do {
                b = msg[off++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        int rlen = msg[off++] & 0xff;
        String route = new String(msg, off, rlen, StandardCharsets.UTF_8);
        off += rlen;
        String text = new String(msg, off, msg.length - off, StandardCharsets.UTF_8);
        JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        JSONObject reply = handle(session, route, body);
        if (msgType == 0) {
            session.respond(id, reply);
        }
    }

    private static JSONObject code(int code) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        return o;
    }

    private JSONObject user(long uid) {
        return server.store().table(StartEndpoints.USERS).get(uid);
    }

    private JSONObject handle(Session session, String route, JSONObject body) {
        switch (route) {
            case "gate.gateHandler.queryEntry": {
                JSONObject o = code(200);
                o.put("host", "127.0.0.1");
                o.put("port", socket.getLocalPort());
                return o;
            }
            case "connector.entryHandler.enter":
                session.uid = body.getLongValue("uid");
                return code(200);
            case "connector.entryHandler.joinRoom": {
                String rid = body.getString("rid");
                JSONObject live = rid == null ? null : server.store().table(DiscoverEndpoints.LIVES).first(l -> rid.equals(l.getString("rid")));
                if (session.uid == 0 || live == null) {
                    return code(500);
                }
                leave(session);
                session.rid = rid;
                JSONObject u = user(session.uid);
                JSONObject row = new JSONObject(true);
                row.put("rid", rid);
                row.put("uid", session.uid);
                row.put("nick", u == null ? String.valueOf(session.uid) : u.getString("nick"));
                row.put("pic", u == null ? null : u.getString("photo_pic"));
                row.put("online", 1);
                server.store().table(DiscoverEndpoints.AUDIENCE).insert(row);
                JSONObject add = new JSONObject(true);
                add.put("uid", session.uid);
                add.put("nick", row.getString("nick"));
                broadcast(session, rid, "onAdd", add, false);
                return code(200);
            }
            case "connector.entryHandler.leaveRoom":
                leave(session);
                return code(200);
            case "connector.entryHandler.out":
                leave(session);
                session.uid = 0;
                return code(200);
            case "chat.chatHandler.send": {
                if (session.rid == null || !session.rid.equals(body.getString("rid"))) {
                    return code(500);
                }
                JSONObject u = user(session.uid);
                JSONObject chat = new JSONObject(true);
                chat.put("from_uid", session.uid);
                chat.put("from_nick", u == null ? String.valueOf(session.uid) : u.getString("nick"));
                chat.put("msg", body.getString("msg"));
                broadcast(session, session.rid, "onChat", chat, true);
                return code(200);
            }
            case "chat.chatHandler.praise": {
                if (session.rid == null || !session.rid.equals(body.getString("rid"))) {
                    return code(500);
                }
                JSONObject praise = new JSONObject(true);
                praise.put("uid", session.uid);
                praise.put("rgb", body.getString("rgb"));
                broadcast(session, session.rid, "onPraise", praise, true);
                return code(200);
            }
            default:
                return code(404);
        }
    }

    private void broadcast(Session from, String rid, String route, JSONObject body, boolean toSender) {
        for (Session s : new ArrayList<>(sessions)) {
            if (rid.equals(s.rid) && (toSender || s != from)) {
                s.push(route, body);
            }
        }
    }

    /** The session leaves its room: its presence goes offline and the others hear onLeave. */
    private void leave(Session session) {
        String rid = session.rid;
        if (rid == null) {
            return;
        }
        session.rid = null;
        for (JSONObject a : server.store().table(DiscoverEndpoints.AUDIENCE).find(a ->
                rid.equals(a.getString("rid")) && a.getLongValue("uid") == session.uid && a.getIntValue("online") == 1)) {
            a.put("online", 0);
        }
        JSONObject u = user(session.uid);
        JSONObject left = new JSONObject(true);
        left.put("uid", session.uid);
        left.put("nick", u == null ? String.valueOf(session.uid) : u.getString("nick"));
        broadcast(session, rid, "onLeave", left, false);
    }
}
