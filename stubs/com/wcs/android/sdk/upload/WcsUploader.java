/*
 * Stand-in for the cloud-storage upload SDK's uploader (com.wcs.android.sdk.upload.WcsUploader),
 * which no registry serves: only the members the app calls. The SDK sends a file in slices to the
 * storage service's upload address; here the whole file goes in one plain multipart HTTP POST,
 * with the upload token as the "token" field and the file as the "file" field, to the address in
 * the system property "wcs.upload.url". The reply's text
 * is handed to onSliceUploadSucceed under "response", as the SDK hands on the service's reply; any
 * failure reports the file's name as the failed slice. Callbacks come on the main thread.
 */
package com.wcs.android.sdk.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wcs.android.sdk.listener.SliceUploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class WcsUploader {

    private static final List<Upload> running = new ArrayList<Upload>();

    private WcsUploader() {
    }

    /** The address uploads go to: the setting wcs.upload.url. */
    private static String currentUploadUrl() {
        return System.getProperty("wcs.upload.url");
    }

    public static void sliceUpload(Context context, String token, File file, SliceUploadCallback callback) {
        Upload upload = new Upload(context, currentUploadUrl(), token, file, callback);
        synchronized (running) {
            running.add(upload);
        }
        upload.start();
    }

    /** Stops the uploads started with this context; their callbacks are not called. */
    public static void cancelUpload(Context context) {
        synchronized (running) {
            for (Upload upload : new ArrayList<Upload>(running)) {
                if (upload.context == context) {
                    upload.cancel();
                    running.remove(upload);
                }
            }
        }
    }

    private static final class Upload extends Thread {
        private static final String BOUNDARY = "----wcs-upload-boundary";

        final Context context;
        private final String url;
        private final String token;
        private final File file;
        private final SliceUploadCallback callback;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Upload(Context context, String url, String token, File file, SliceUploadCallback callback) {
            super("wcs-upload");
            this.context = context;
            this.url = url;
            this.token = token;
            this.file = file;
            this.callback = callback;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            String body = null;
            try {
                if (url == null) {
                    throw new IOException("no upload address");
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                connection = c;
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                out.writeBytes("--" + BOUNDARY + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                out.write(token == null ? new byte[0] : token.getBytes("UTF-8"));
                out.writeBytes("\r\n--" + BOUNDARY + "\r\n");
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                        + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                out.flush();
                int status = c.getResponseCode();
                if (status >= 200 && status < 300) {
                    InputStream reply = c.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = reply.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    reply.close();
                    body = bytes.toString("UTF-8");
                }
                c.disconnect();
            } catch (IOException e) {
                body = null;
            } finally {
                synchronized (running) {
                    running.remove(this);
                }
            }
            if (cancelled) {
                return;
            }
            final String reply = body;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || callback == null) {
                        return;
                    }
                    if (reply != null) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("response", reply);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        callback.onSliceUploadSucceed(response);
                    } else {
                        HashSet<String> failed = new HashSet<String>();
                        failed.add(file.getName());
                        callback.onSliceUploadFailured(failed);
                    }
                }
            });
        }
    }
}
