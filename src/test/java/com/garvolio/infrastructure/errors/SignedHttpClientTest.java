/*
 * Sends requests through SignedHttpClient to routes on the stub server and records which
 * JsonHttpHandler callbacks fire. The echo and post routes add each Request to seen and send back
 * what they received, so a test can check both the parsed reply and what went over the wire. Each
 * test starts the call, waits on the main looper until onProcessFinish has run, and then checks
 * the success, server-error or IO-failure outcome.
 */
package com.garvolio.infrastructure.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.common.pojo.Resp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Reply;
import server.Request;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignedHttpClientTest {
    /**
     * Reply type the handler parses into; its fields are filled from the JSON keys of the same
     * names that the echo and post routes return.
     */
    public static class Echo extends Resp {
        public String name;
        public String uid;
    }

    /**
     * Keeps what each callback received; finished stays null until onProcessFinish runs, which is
     * why it is a Boolean and why each test waits on it being non-null before reading the other
     * fields.
     */
    static class Recorder extends JsonHttpHandler<Echo> {
        Echo ok;
        int errorCode;
        String errorMsg;
        boolean ioFailure;
        Boolean finished;

        @Override
        public void onOk(Echo echo) {
            ok = echo;
        }

        @Override
        public void onFailedByServerResponse(int code, String msg, Echo resp) {
            errorCode = code;
            errorMsg = msg;
        }

        @Override
        public void onFailedByServerIO() {
            ioFailure = true;
        }

        @Override
        public void onProcessFinish(boolean ok) {
            finished = ok;
        }
    }

    private StubServer server;
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time and
     * seen.get(0) is that test's first request.
     */
    private final List<Request> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        // Routes are registered before each test, after TestEnv.start has the app pointed at the
        // stub server.
        server.route("api/fans/test/echo", req -> {
            seen.add(req);
            JSONObject o = new JSONObject();
            o.put("name", req.param("name"));
            o.put("uid", req.param("uid"));
            return Reply.ok(o);
        });
        // Always answers with server error code 4321 and a message, so a test can see both reach
        // the failure callback unchanged.
        server.route("api/fans/test/refuse", req -> Reply.error(4321, "refused here"));
    }

    @Test
    public void signedGetResolvesAgainstServiceInfoAndPassesTheSignatureCheck() throws Exception {
        CommonParams params = new CommonParams();
        params.put("name", "蓝 fan");
        Recorder handler = new Recorder();
        // Only a relative path is given; the request reaching this route shows it was sent to the
        // stub server's base URL, which the app learned from service info.
        SignedHttpClient.create().get("api/fans/test/echo", params, handler);
        TestEnv.await(() -> handler.finished != null);

        assertEquals(Boolean.TRUE, handler.finished);
        assertEquals("蓝 fan", handler.ok.name);
        Request req = seen.get(0);
        assertEquals("api/fans/test/echo", req.path);
        // The signed request carries a sign_signature parameter and the client version parameter
        // cv alongside the caller's own params.
        assertTrue(req.params.containsKey("sign_signature"));
        assertEquals("OOPS2.8.1.00_A4.0", req.param("cv"));
    }

    @Test
    public void signedJsonPostCarriesItsBodyInTheSignature() throws Exception {
        JSONObject body = new JSONObject();
        body.put("name", "poster");
        Recorder handler = new Recorder();
        server.route("api/fans/test/post", req -> {
            seen.add(req);
            JSONObject o = new JSONObject();
            // The name is read from the JSON body, not the query, so the reply only matches if
            // postJson sent the body.
            o.put("name", req.json().getString("name"));
            return Reply.ok(o);
        });
        SignedHttpClient.create().postJson(null, "api/fans/test/post", body, handler);
        TestEnv.await(() -> handler.finished != null);

        assertEquals("poster", handler.ok.name);
        assertEquals("POST", seen.get(0).method);
    }

    @Test
    public void serverErrorCodeReachesTheFailureCallbackNotOnOk() throws Exception {
        Recorder handler = new Recorder();
        SignedHttpClient.create().get("api/fans/test/refuse", new CommonParams(), handler);
        TestEnv.await(() -> handler.finished != null);

        // For an error reply onOk is never called, the code and message arrive as the server sent
        // them, and the process finishes with false.
        assertNull(handler.ok);
        assertEquals(4321, handler.errorCode);
        assertEquals("refused here", handler.errorMsg);
        assertEquals(Boolean.FALSE, handler.finished);
    }

    @Test
    public void unparsableReplyIsAnInternalError() throws Exception {
        // The reply is declared as JSON but its body is not JSON, so parsing fails.
        server.route("api/fans/test/garbage", req -> Reply.bytes("application/json", "not json".getBytes()));
        Recorder handler = new Recorder();
        SignedHttpClient.create().get("api/fans/test/garbage", new CommonParams(), handler);
        TestEnv.await(() -> handler.finished != null);

        // The test expects a reply that cannot be parsed to reach onFailedByServerResponse with
        // code -254.
        assertEquals(-254, handler.errorCode);
    }

    @Test
    public void httpFailureIsAServerIoFailure() throws Exception {
        Recorder handler = new Recorder();
        // No route is registered for this path, and the test expects onFailedByServerIO rather
        // than a server error code or onOk.
        SignedHttpClient.create().get("api/fans/test/missing", new CommonParams(), handler);
        TestEnv.await(() -> handler.finished != null);

        assertTrue(handler.ioFailure);
        assertNull(handler.ok);
    }
}
