// Stand-in for the obfuscated lookup entry b.a.a.b_2 of an unidentified HTTP-DNS library (not
// served by any registry): resolves the host of a stream URL with the system resolver on a
// background thread and reports the host's addresses (as strings) through the callback.
package b.a.a;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class b_2 {

    public static void a(final String url, final a_2 callback) {
        new Thread(new Runnable() {
            public void run() {
                callback.onStartTask();
                String host;
                try {
                    host = URI.create(url).getHost();
                } catch (IllegalArgumentException e) {
                    host = null;
                }
                if (host == null) {
                    callback.onFailed(1, "no host in url: " + url);
                    return;
                }
                try {
                    List<String> result = new ArrayList<String>();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        result.add(address.getHostAddress());
                    }
                    callback.onSuccess(result);
                } catch (Exception e) {
                    callback.onFailed(2, String.valueOf(e.getMessage()));
                }
            }
        }, "b_2-lookup").start();
    }
}
