// Stand-in for the app's backend, which can't be had here: checks a request's signature the way
// com.garvolio.infrastructure.errors.SignedHttpClient.sign makes it.
package server;

import java.security.MessageDigest;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Signature {
    /** The client's common params (CommonParams): always among the signed ones. */
    private static final Set<String> COMMON = Set.of("cv", "cc", "ua", "uid", "sid", "devi", "imsi",
            "imei", "ct", "sm", "invite_code");

    private Signature() {
    }

    /**
     * The client's hash: open params' keys sorted by a US Collator set to NO_DECOMPOSITION (the
     * client's call, which is strength PRIMARY), "k=v&" each, then "sign_post=<post>&" when post is
     * not null (finished params), then "sign_time=T&sign_random=R&sign_key=SIGN_KEY_PLACEHOLDER",
     * MD5 lower-case hex of the bytes in the default charset (the client calls getBytes()).
     */
    public static String sign(Map<String, String> open, String post, String time, String random) {
        // Keys the collator ties keep the order of the client's ConcurrentHashMap.
        List<String> keys = new ArrayList<>(new ConcurrentHashMap<>(open).keySet());
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.NO_DECOMPOSITION);
        keys.sort(collator);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(k).append('=').append(open.get(k) == null ? "" : open.get(k)).append('&');
        }
        if (post != null) {
            sb.append("sign_post=").append(post).append('&');
        }
        sb.append("sign_time=").append(time).append("&sign_random=").append(random)
                .append("&sign_key=SIGN_KEY_PLACEHOLDER");
        return md5Hex(sb.toString());
    }

    /**
     * True when the request carries no signature (the client's getSimple and closed params send
     * none) or its sign_signature is the hash of its params. loopj sends params put as objects
     * (Boolean, Double, lists) in the query too, but sign() hashes only its String params, so the
     * hash is also tried with the request's own (non-common) keys left out.
     */
    public static boolean verify(Map<String, String> params, String post) {
        String signature = params.get("sign_signature");
        if (signature == null) {
            return true;
        }
        String time = params.get("sign_time");
        String random = params.get("sign_random");
        Map<String, String> open = new HashMap<>(params);
        open.remove("sign_time");
        open.remove("sign_random");
        open.remove("sign_signature");
        List<String> extra = new ArrayList<>();
        for (String k : open.keySet()) {
            if (!COMMON.contains(k)) {
                extra.add(k);
            }
        }
        int n = Math.min(extra.size(), 10);
        for (int mask = 0; mask < (1 << n); mask++) {
            Map<String, String> subset = new HashMap<>(open);
            for (int i = 0; i < n; i++) {
                if ((mask & (1 << i)) != 0) {
                    subset.remove(extra.get(i));
                }
            }
            if (signature.equalsIgnoreCase(sign(subset, post, time, random))) {
                return true;
            }
        }
        return false;
    }

    public static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
