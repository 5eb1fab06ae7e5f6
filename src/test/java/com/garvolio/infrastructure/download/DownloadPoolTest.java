/*
 * Stores a file on the stub server, enqueues its relative path through DownloadTask and waits on
 * the main looper until onFinish hands back the task. It then checks that the task ended in state
 * 0 at 100 percent and that the file at the task's path holds exactly the stored bytes.
 */
package com.garvolio.infrastructure.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garvolio.infrastructure.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPoolTest {

    @Test
    public void enqueuedFileIsFetchedFromTheServerIntoTheDownloadDir() throws Exception {
        StubServer server = TestEnv.start();
        // 70000 bytes of i*31 cut to a byte, for example i = 9 gives 279, stored as 23, so a
        // shifted, truncated or zero-filled copy fails the array comparison.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        server.store().putFile("img/album/7.jpg", data, "image/jpeg");
        final AtomicReference<DownloadTask> done = new AtomicReference<>();
        LinkedHashMap<String, Integer> urls = new LinkedHashMap<>();
        urls.put("img/album/7.jpg", 0);

        DownloadTask.enqueue(urls, new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinish(DownloadTask task) {
                done.set(task);
            }
        });
        TestEnv.await(() -> done.get() != null);

        DownloadTask task = done.get();
        // The message carries the task's error and URL, so a failing state shows why the download
        // did not succeed.
        assertEquals(String.valueOf(task.getError()) + " " + task.getUrl(), 0, task.getState());
        assertEquals(100, task.getPercent());
        assertArrayEquals(data, Files.readAllBytes(new File(task.getPath()).toPath()));
    }
}
