// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no Maven registry serves.
// Like the SDK it keeps one connection to a push server and hands what arrives to the app's push
// receiver as broadcasts (action "com.igexin.sdk.action.<package>", int extra "action"):
// 10002 with the string "clientid" each time it is online, 10001 with the byte[] "payload" of each
// push. The push server is the backend stand-in's "igexin/poll" long poll at the address in the
// system property igexin.push.url, else oops.serviceinfo.url (the app's server setting); with
// neither set there is no push service and initialize only records the context.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile Context context;
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Thread connection;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        String server = System.getProperty("igexin.push.url", System.getProperty("oops.serviceinfo.url"));
        if (server != null && connection == null) {
            connection = new Thread(() -> run(server), "igexin-push");
            connection.setDaemon(true);
            connection.start();
        }
    }

    /** Long polls the push server: online (clientid) after each answer, then the payloads it holds. */
    private void run(String server) {
        String base = server.endsWith("/") ? server : server + "/";
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(base + "igexin/poll?cid="
                        + URLEncoder.encode(clientId, "UTF-8")).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(15000);
                JSONArray payloads;
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    payloads = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("payloads");
                }
                broadcast(new Intent().putExtra("action", 10002).putExtra("clientid", clientId));
                for (int i = 0; payloads != null && i < payloads.length(); i++) {
                    broadcast(new Intent().putExtra("action", 10001)
                            .putExtra("payload", payloads.getString(i).getBytes(StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void broadcast(Intent intent) {
        Context ctx = context;
        if (ctx != null) {
            intent.setAction("com.igexin.sdk.action." + ctx.getPackageName()).setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
        }
    }
}
