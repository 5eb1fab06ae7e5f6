// Stand-in, under Robolectric, for the native live player library libmeelivevideo.so (a decoder and
// renderer) behind com.quavatro.meelivevideo.VideoPlayer, which is built as it is: this shadow
// implements only VideoPlayer's native methods (robolectric.properties names it and instruments
// com.quavatro.meelivevideo; Robolectric makes System.loadLibrary a no-op there). It decodes nothing
// and draws nothing on the surface: while started, a worker reads the source URL (an http:// stream
// address such as the server stand-in's live/stream/<rid>) about once a second and reports what the
// player reports, STREAM_CONTINUE when data flows (again) and STREAM_NO_DATA when it stops, through
// the player's own postEventFromNative. The other native methods do nothing.
// It sits outside com.quavatro.meelivevideo so that it is not instrumented itself.
package shadows;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(VideoPlayer.class)
public class ShadowVideoPlayer {
    private Object videoRef;
    private volatile String sourceUrl;
    private volatile Thread worker;

    @Implementation
    protected void native_setup(Object video) {
        videoRef = video;
    }

    @Implementation
    protected void native_setSourceUrl(String url) {
        sourceUrl = url;
    }

    /** Starts the reading worker: event 6 when the source gives data, 110 when it gives none. */
    @Implementation
    protected synchronized void _start() {
        if (worker != null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean flowing = null;
                while (worker == Thread.currentThread()) {
                    boolean data = read(sourceUrl);
                    if ((flowing == null || data != flowing) && worker == Thread.currentThread()) {
                        flowing = data;
                        post(data ? VideoEvent.STREAM_CONTINUE : VideoEvent.STREAM_NO_DATA);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VideoPlayer-source");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    @Implementation
    protected synchronized void _stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    @Implementation
    protected void _release() {
        _stop();
    }

    @Implementation
    protected void reconnectVideo() {
        _stop();
        _start();
    }

    private void post(int message) {
        try {
            Method m = VideoPlayer.class.getDeclaredMethod("postEventFromNative", Object.class, int.class);
            m.setAccessible(true);
            m.invoke(null, videoRef, message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean read(String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try {
                if (c.getResponseCode() != 200) {
                    return false;
                }
                try (InputStream in = c.getInputStream()) {
                    return in.read() != -1;
                }
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
