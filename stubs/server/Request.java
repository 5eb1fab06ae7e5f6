// Stand-in for the app's backend, which can't be had here: one parsed HTTP request.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    /** Path without leading slashes, e.g. "api/fans/serviceinfo". */
    public final String path;
    /** Query params, then form-body params (same key: the body's value). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Headers headers;
    public final byte[] body;
    public final String contentType;

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getPath();
        path = p == null ? "" : p.replaceFirst("^/+", "");
        headers = ex.getRequestHeaders();
        String ct = headers.getFirst("Content-Type");
        contentType = ct == null ? "" : ct.toLowerCase();
        body = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery());
        if (isForm()) {
            parseForm(bodyText());
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public boolean isForm() {
        return contentType.startsWith("application/x-www-form-urlencoded");
    }

    public boolean isJson() {
        return contentType.contains("json") || contentType.startsWith("text/");
    }

    /**
     * What the client hashed as "sign_post": null for GETs and form POSTs (not finished), the
     * body for JSON posts (SignedHttpClient.post/postJson), "" for raw uploads (signPostUrl).
     */
    public String signPost() {
        if (!"POST".equals(method) || isForm()) {
            return null;
        }
        return isJson() ? bodyText() : "";
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object (empty when the body is not a JSON object). */
    public JSONObject json() {
        try {
            Object o = JSON.parse(bodyText());
            return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /** The signed-in user's id as the client sends it (CommonParams "uid"), or 0. */
    public long uid() {
        return longParam("uid", 0);
    }
}
