/*
 * Turns an incoming link into a screen. extractType derives a type name, dispatch checks it
 * against LinkType, and route asks the matching handler for its LinkParams. With parsing rules,
 * the link's name=value pairs are collected, one is renamed, and the required keys are checked.
 * The values are then copied URL-decoded into the intent extras before the handler opens it.
 * isValidLink runs only the type check.
 */
package com.garvolio.oops.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LinkRouter {

    private OpenHandler handler;

    /**
     * Created lazily under the class lock and shared by every caller, so the handler field keeps
     * the last routed link's handler.
     */
    private static LinkRouter instance;

    private LinkRouter() {
    }


    public static LinkRouter getInstance() {
        synchronized (LinkRouter.class) {
            if (instance == null) {
                instance = new LinkRouter();
            }
        }
        return instance;
    }

    public static boolean isValidLink(String link) {
        if (StringUtils.isBlank(link))
            return false;

        Uri uri = Uri.parse(link);
        String type = extractType(uri, link);
        return dispatch(type);
    }

    public final void route(Context context, Intent intent) throws UnsupportedLinkException {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String link = uri.toString();
        String type = extractType(uri, link);
        // Unknown or unsupported types throw; past this check, fromName below cannot return null.
        if (!dispatch(type)) {
            throw new UnsupportedLinkException();
        }
        LinkType linkType = LinkType.fromName(type);
        if (linkType != null) {
            this.handler = linkType.createHandler();
        }
        if (null == this.handler) {
            return;
        }
        LinkParams params = this.handler.getParams();
        if (params.valid) {
            // Rules marked valid but missing key, value or keys turn logging off and open nothing.
            if (StringUtils.isBlank(params.key) || StringUtils.isBlank(params.value) || params.keys == null || params.keys.length <= 0) {
                LogHub.disableTrees();
            } else {
                String key = params.key;
                String value = params.value;
                String[] keys = params.keys;
                String str = link.substring(link.indexOf("//") + 2, link.length());
                String strs[] = str.split("&");
                Map<String, String> map = null;
                if (strs != null && strs.length > 0) {
                    map = new HashMap<String, String>();
                    for (int i = 0; i < strs.length; i++) {
                        // Pairs without '=' are dropped, and for a=b=c only b is kept as the
                        // value.
                        String[] strings = strs[i].split("=");
                        if (strings != null && strings.length > 1) {
                            // the parameter named by key is stored under the name value
                            if (key != null && key.equals(strings[0])) {
                                map.put(value, strings[1].trim());
                            } else {
                                map.put(strings[0].trim(), strings[1].trim());
                            }
                        }
                    }
                }

                // The handler opens only if every required key is present and every value decoded.
                if (hasRequiredKeys(map, keys) && putParams(map, intent)) {
                    this.handler.open(context, intent);
                }
            }
        } else {
            this.handler.open(context, intent);
        }
    }


    private static String extractType(Uri uri, String link) {
        String type = null;
        String scheme = uri.getScheme();
        if (scheme != null
                && (scheme.equals("http") || scheme.equals("https"))) {
            type = LinkType.BROWSER.toString();
        } else if ("oops".equals(scheme)) {
            int index = link.indexOf("=");
            if (index == -1 || index <= "oops://".length()
                    || index > link.length()) {
                return null;
            }
            type = link.substring("oops://".length(), index);
        }
        // Schemes other than http, https and oops leave null, which dispatch rejects.
        return type;
    }


    private static boolean hasRequiredKeys(Map<String, String> map,
                                           String[] keys) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        // An empty keys array passes any non-empty map.
        for (int i = 0; i < keys.length; i++) {
            if (!map.containsKey(keys[i])) {
                return false;
            }
        }
        return true;
    }


    private static boolean putParams(Map<String, String> map, Intent intent) {
        if (map == null || map.isEmpty() || intent == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String name = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            try {
                // URLDecoder.decode uses the platform default charset and throws
                // IllegalArgumentException on a bad % escape; extras added before the failure stay
                // on the intent.
                intent.putExtra(name, URLDecoder.decode(value));
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
        return true;
    }

    private static boolean dispatch(String type) {
        if (type == null || "".equals(type)) {
            return false;
        }
        LinkType linkType = LinkType.fromName(type);
        if (linkType == null) {
            return false;
        }
        // Every LinkType here returns true, so only null, empty or unknown names are rejected.
        return linkType.isSupported();
    }
}
