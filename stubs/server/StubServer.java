// Stand-in for the app's backend, which can't be had here: a plain JDK HTTP server on 127.0.0.1
// with an in-memory Store, routing each path the app calls (e.g. "api/fans/serviceinfo") to a
// handler, checking the request signature the way SignedHttpClient makes it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** Answers one request routed to it. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService executor;
    private String gateAddr;

    /** A server with the core endpoints (service info, uploads, files) installed; call start(). */
    public StubServer() {
        CoreEndpoints.install(this);
        AccountEndpoints.install(this);
        StartEndpoints.install(this);
        MiscEndpoints.install(this);
        GroupEndpoints.install(this);
        PostsEndpoints.install(this);
        PosterEndpoints.install(this);
        MineEndpoints.install(this);
        DiscoverEndpoints.install(this);
    }

    /** Exact path, without leading slash, e.g. "api/fans/serviceinfo". */
    public StubServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Every path starting with prefix, e.g. "files/". An exact route wins; the longest prefix next. */
    public StubServer routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
        return this;
    }

    public Store store() {
        return store;
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", with the trailing slash the app's *_url values carry. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** host:port for ServiceInfo.Server.video_gate_addr: this server's unless set. */
    public String getGateAddr() {
        return gateAddr != null ? gateAddr : "127.0.0.1:" + getPort();
    }

    public void setGateAddr(String hostPort) {
        gateAddr = hostPort;
    }

    /** The URL the file route serves a stored path at. */
    public String fileUrl(String path) {
        return getBaseUrl() + CoreEndpoints.FILES + path;
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String p : prefixRoutes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            Handler h = find(req.path);
            if (h == null) {
                System.err.println("StubServer: no route for " + req.method + " " + req.path);
                reply = Reply.status(404, "no route: " + req.path);
            } else if (!Signature.verify(req.params, req.signPost())) {
                reply = Reply.error(499, "bad signature");
            } else {
                reply = h.handle(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.error(500, String.valueOf(t));
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        boolean noBody = head || reply.body.length == 0;
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** Starts on the port given as first argument or -Dstub.server.port (default 0) and prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.server.port", "0"));
        StubServer server = new StubServer().start(port);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }
}
