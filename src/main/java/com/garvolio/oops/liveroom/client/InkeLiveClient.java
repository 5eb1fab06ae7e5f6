/*
 * Client for a live room's chat connection. connect walks a two-stage chain through the listener
 * classes (gate socket, queryEntry, connector socket, enter) and the connector socket is stored
 * only when enter returns code 200. enterRoom must follow a successful connect; on a 200 join it
 * records the room and listener and attaches the event handler, which routes incoming events to
 * RoomListener. sendChat, sendPraise and leaveRoom act only while a room is set, and logout or
 * release call b() on the socket and drop it.
 */
package com.garvolio.oops.liveroom.client;

import android.util.Log;

import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.oops.common.ServiceInfoManager;
import com.f.a.c.a_2.a_3;
import com.f.a.e.a_2;
import com.f.a.e.b_2;
import com.f.a.e.d;
import com.f.a.e.e;
import com.f.a.e.f;

import java.net.URI;

import org.json.JSONObject;

public final class InkeLiveClient implements a_2 {
    /**
     * String form of the user id, written into every base params object.
     */
    String uid;
    private int userId;
    String deviceId;
    /**
     * Base params JSON text built once per connect and reused by the gate query, connector enter
     * and logout calls.
     */
    String baseParamsJson;
    /**
     * Package-private so EnterConnectorListener can set it; null until that listener sees code
     * 200, and again after logout or release.
     */
    f socket;
    /**
     * Non-null only between a successful joinRoom reply and leaveRoom or release; sendChat,
     * sendPraise and leaveRoom check it before doing anything.
     */
    String roomId;
    RoomListener roomListener;

    /**
     * Attached to the socket in enterRoom. It does nothing once roomListener is cleared, so events
     * after leaveRoom are dropped. The type string from c() picks the callback and the fields come
     * from the JSON from e(); a missing field throws and is only logged.
     */
    private d eventHandler = new d() {

        @Override
        public void a(a_3 incoming) {
            if (roomListener != null) {
                String type = incoming.c();
                JSONObject json = incoming.e();
                Log.w("InkeLiveClient", "received event: " + type + " body: " + json);
                try {
                    if ("onChat".equals(type)) {
                        int id = json.getInt("from_uid");
                        String nick = json.getString("from_nick");
                        String content = json.getString("msg");
                        roomListener.onChat(id, nick, content);
                    } else if ("onPraise".equals(type)) {
                        int id = json.getInt("uid");
                        String rgb = json.getString("rgb");
                        roomListener.onPraise(id, rgb);
                    } else if ("onAdd".equals(type)) {
                        int id = json.getInt("uid");
                        String nick = json.getString("nick");
                        roomListener.onUserJoin(id, nick);
                    } else if ("onLeave".equals(type)) {
                        int id = json.getInt("uid");
                        String nick = json.getString("nick");
                        roomListener.onUserLeave(id, nick);
                    } else if ("desconnect".equals(type)) {
                        roomListener.onDisconnect();
                    } else {
                        Log.w("InkeLiveClient", "unknown event: " + type);
                    }
                } catch (Exception e) {
                    Log.e("InkeLiveClient", e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Forwards onDisconnect only when a room listener is set and the flag is true; this object is
     * registered on the socket in enterRoom.
     */
    @Override
    public void a(boolean connected) {
        if (roomListener != null) {
            if (connected) {
                roomListener.onDisconnect();
            }
        }
    }

    /**
     * A fresh object on each call, so callers can add rid or rgb without affecting others; if a
     * put throws, the partial object is still returned.
     */
    private JSONObject buildBaseParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("devi", deviceId);
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
        }
        return json;
    }

    public final int getUserId() {
        return userId;
    }

    public final void connect(int userId, final ConnectCallback callback) {
        String videoGateAddress;
        String video_gate_addr = ServiceInfoManager.getServer().video_gate_addr;
        if (video_gate_addr.startsWith("ws://") || video_gate_addr.startsWith("wss://")) {
            videoGateAddress = video_gate_addr;
        } else {
            videoGateAddress = "ws://" + video_gate_addr;
        }
        // Returns without calling the callback when a socket already exists; since the socket is
        // set only at the end of the chain, this covers clients already connected, not ones still
        // connecting.
        if (this.socket != null) {
            return;
        }
        try {
            // Identity and base params are refreshed before any listener exists, since the gate
            // and connector listeners read baseParamsJson.
            this.userId = userId;
            uid = String.valueOf(userId);
            deviceId = DeviceUtils.getSerialNumber();
            Log.i("InkeLiveClient", "device id: " + deviceId);
            baseParamsJson = buildBaseParams().toString();

            // A failure at any stage reaches the same callback: the error listener goes on both
            // sockets, and each listener calls onFailure on its own exceptions.
            final ConnectorHandshakeListener connectorListener = new ConnectorHandshakeListener(this, callback);
            final ConnectErrorListener errorListener = new ConnectErrorListener(this, callback);
            e gateListener = new GateHandshakeListener(this, connectorListener, errorListener, callback);

            Log.d("InkeLiveClient", "start connect to pomelo server " + videoGateAddress);
            // A URI syntax error or anything the socket throws here lands in the catch and reports
            // failure.
            f s = new f(new URI(videoGateAddress));
            s.a(gateListener);
            s.a(errorListener);
            s.a();
        } catch (Exception e) {
            Log.e("InkeLiveClient", e.getMessage(), e);
            callback.onFailure();
        }
    }

    /**
     * Does nothing, and calls no callback, if a room is already set. Without a prior successful
     * connect, socket is null and the call throws, which the catch turns into onFailure.
     */
    public final void enterRoom(final String roomId, final ConnectCallback callback, final RoomListener roomListener) {
        if (this.roomId == null) {
            Log.d("InkeLiveClient", "enter room " + roomId);
            try {
                JSONObject json = buildBaseParams();
                json.put("rid", roomId);
                socket.a("connector.entryHandler.joinRoom",
                        json.toString(),
                        new b_2() {
                            @Override
                            public void a(a_3 msg) {
                                JSONObject result = msg.e();
                                try {
                                    if (result.getInt("code") == 200) {
                                        Log.d("InkeLiveClient", "enter room OK, msg:= " + msg.toString());
                                        // Room, listener and event hooks are set only on code 200,
                                        // so a refused join leaves roomId null and another
                                        // enterRoom can proceed.
                                        InkeLiveClient.this.roomId = roomId;
                                        InkeLiveClient.this.roomListener = roomListener;
                                        socket.a(eventHandler);
                                        socket.a(InkeLiveClient.this);
                                        callback.onSuccess();
                                    } else {
                                        callback.onFailure();
                                    }
                                } catch (Exception e) {
                                    Log.e("InkeLiveClient", e.getMessage(), e);
                                    callback.onFailure();
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("InkeLiveClient", e.getMessage(), e);
                callback.onFailure();
            }
        }
    }

    /**
     * Builds its own JSON instead of using buildBaseParams because the chat route names the sender
     * from_uid and adds target_uid 0; the reply is only logged and errors reach no caller.
     */
    public final void sendChat(String content) {
        if (roomId != null) {
            Log.d("InkeLiveClient", "chat send: " + content);
            try {
                JSONObject json = new JSONObject();
                json.put("from_uid", uid);
                json.put("devi", deviceId);
                json.put("target_uid", "0");
                json.put("rid", roomId);
                json.put("msg", content);
                socket.a("chat.chatHandler.send",
                        json.toString(),
                        new b_2() {
                            @Override
                            public void a(a_3 msg) {
                                Log.d("InkeLiveClient", "chat send OK, msg:= " + msg.toString());
                            }
                        });
            } catch (Exception e) {
                Log.e("InkeLiveClient", e.getMessage(), e);
            }
        }
    }

    /**
     * Adds rid and the color string to the base params; like sendChat it has no callback and does
     * nothing outside a room.
     */
    public final void sendPraise(String rgb) {
        if (roomId != null) {
            Log.d("InkeLiveClient", "praise send: " + rgb);
            try {
                JSONObject json = buildBaseParams();
                json.put("rid", roomId);
                json.put("rgb", rgb);
                socket.a("chat.chatHandler.praise",
                        json.toString(),
                        new b_2() {
                            @Override
                            public void a(a_3 msg) {
                                Log.d("InkeLiveClient", "praise send OK, msg:= " + msg.toString());
                            }
                        });
            } catch (Exception e) {
                Log.e("InkeLiveClient", e.getMessage(), e);
            }
        }
    }

    /**
     * Room state is cleared in finally, right after the call to the socket and before any reply,
     * so the event handler stops forwarding at once; callback may be null.
     */
    public final void leaveRoom(final ConnectCallback callback) {
        if (roomId != null) {
            Log.d("InkeLiveClient", "leave room " + roomId);
            try {
                JSONObject json = buildBaseParams();
                json.put("rid", roomId);
                socket.a("connector.entryHandler.leaveRoom",
                        json.toString(),
                        new b_2() {
                            @Override
                            public void a(a_3 msg) {
                                Log.d("InkeLiveClient", "leave room OK");
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("InkeLiveClient", e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                roomId = null;
                roomListener = null;
            }
        }
    }

    /**
     * In finally the socket's b() is called and the field nulled whether or not the call threw, so
     * a later connect starts a new chain; callback may be null.
     */
    public final void logout(final ConnectCallback callback) {
        if (socket != null) {
            Log.d("InkeLiveClient", "logout connector!");
            try {
                socket.a("connector.entryHandler.out",
                        baseParamsJson,
                        new b_2() {
                            @Override
                            public void a(a_3 msg) {
                                Log.d("InkeLiveClient", "logout connector OK");
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("InkeLiveClient", e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                socket.b();
                socket = null;
            }
        }
    }

    /**
     * Drops the socket and room state without any server route; a second call does nothing since
     * socket is then null.
     */
    public final void release() {
        if (socket != null) {
            socket.b();
            roomListener = null;
            roomId = null;
            socket = null;
        }
    }

    /**
     * Outcome of connect, enterRoom, leaveRoom and logout; the connect chain may report from any
     * of its listener stages.
     */
    public interface ConnectCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Receives room events decoded by the event handler, plus onDisconnect from the boolean hook.
     */
    public interface RoomListener {
        void onChat(int uid, String nick, String content);
        void onDisconnect();
        void onPraise(int uid, String rgb);
        void onUserJoin(int uid, String nick);
        void onUserLeave(int uid, String nick);
    }
}
